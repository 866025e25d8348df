package com.melnoto.chart.jfree;

import java.util.Map;

import org.jfree.chart.labels.AbstractCategoryItemLabelGenerator;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.data.category.CategoryDataset;

/**
 * Item label generators for category charts.
 */
public class CategoryLabelGenerator {

	/**
	 * Labels each item with the text a map holds for its category (or, when byRow is set, its series).
	 */
	public static class LabelGeneratorHashMap extends AbstractCategoryItemLabelGenerator implements CategoryItemLabelGenerator {

		private static final long serialVersionUID = 1L;

		private final Map labels;
		private final boolean byRow;

		public LabelGeneratorHashMap(Map labels, boolean byRow) {
			super("", java.text.NumberFormat.getInstance());
			this.labels = labels;
			this.byRow = byRow;
		}

		public String generateLabel(CategoryDataset dataset, int row, int column) {
			Object label = labels.get(byRow ? dataset.getRowKey(row) : dataset.getColumnKey(column));
			return label == null ? null : label.toString();
		}
	}
}
