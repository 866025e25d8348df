/*
 * Renders 3D lines whose item colour depends only on the column, cycling through the supplied
 * paint array regardless of row.
 */
package com.melnoto.chart.jfree.bargenerator;

import java.awt.Paint;

import org.jfree.chart.renderer.category.LineRenderer3D;

public class CustomLineRenderer3D extends LineRenderer3D{

    private Paint[] colors;
    private double[] yValue;

    public CustomLineRenderer3D() {
        super();
    }

    public CustomLineRenderer3D(Paint[] colors, double[] yValue) {
        super();
        this.colors = colors;
        this.yValue = yValue;
    }

    /**
     * The modulo reuses paints past the array end, so column 4 with three colours takes colors[1].
     * Requires the two-argument constructor.
     */
    public Paint getItemPaint(int row, int column) {
        return this.colors[column % this.colors.length];
    }
}
