/*
 * Holds a chart's series, an optional message, and the legend built from the series. The data list
 * is filled first. computeLegendSeries then sorts it and adds one legend entry per series name,
 * using marker images rendered from each series' colour. A second series with a name already in
 * the legend only fills in that entry's missing colours.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.presentation.renderers.LegendMarkersRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.batik.transcoder.TranscoderException;

public class ChartModel {
	
	private String message;
	private List<ChartSeriesModel> data = new ArrayList<ChartSeriesModel>();
	private ChartLegendModel legend = new ChartLegendModel();
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<ChartSeriesModel> getData() {
		return data;
	}
	public ChartLegendModel getLegend(){
		return this.legend;
	}
	
	/**
	 * The sort reorders the data list itself, so getData returns the series in their new order
	 * afterwards.
	 */
	public void computeLegendSeries(String contextPath) throws IOException, TranscoderException{
		Collections.sort(data, new Comparator<ChartSeriesModel>() {
			// The sort key is the last element of the last point, cast to Double, so that element
			// must be a Double. Missing data, an empty list or an empty point counts as 0.
			double getLastValue(ChartSeriesModel oneSeries){
				List<Object[]> data = oneSeries.getData();
				if (data != null && !data.isEmpty()){
					Object[] lastPoint = data.get(data.size() - 1);
					if (lastPoint != null && lastPoint.length > 0){
						return (Double)lastPoint[lastPoint.length - 1];
					}
				}
				
				return 0;
			}
			
			@Override
			public int compare(ChartSeriesModel s1, ChartSeriesModel s2) {
				double s1LastValue = getLastValue(s1);
				double s2LastValue = getLastValue(s2);
				
				// Higher last values come first: 5.0 against 3.0 returns -1. Equal values are
				// ordered by name, and a null first name counts as a tie.
				if (s1LastValue == s2LastValue){
					if (s1.getName() == null)
						return 0;
					else 
						return s1.getName().compareTo(s2.getName());
				} else return s1LastValue < s2LastValue ? 1 : -1;
			}
			
		});
		
		// The key joins axis and name, for example axis 1 and "cpu" give "1cpu". The same name on
		// two axes gets past this check, but updateExistingSeries matches on name only. So the
		// second series fills the existing entry's colours instead of adding a new one.
		Set<String> passedSeries = new HashSet<String>();
		for (ChartSeriesModel oneSeries: data){
			String seriesName = oneSeries.getName();
			int seriesAxis = oneSeries.getyAxis();
			if (passedSeries.contains(""+seriesAxis + seriesName))
				continue;
			
			passedSeries.add(""+seriesAxis + seriesName);
			
			if (updateExistingSeries(legend, oneSeries, seriesName, contextPath)){
				String color = oneSeries.getColor();
				ChartLegendModel.Series series = new ChartLegendModel.Series(seriesName, LegendMarkersRenderer.renderToUrl(contextPath, color),  null, true, oneSeries.getLinkToDeviceConsole());
				legend.addSeries(series);
			}
		}
	}


	/**
	 * Returns true when no legend entry has this name yet. Otherwise it puts this series' rendered
	 * marker URL into whichever of the left and right colours is null, and returns false. Entries
	 * created in computeLegendSeries have no right colour, so a same-named series on another axis
	 * supplies it.
	 */
	boolean updateExistingSeries(ChartLegendModel legend,
			ChartSeriesModel oneSeries, String seriesName, String contextPath) throws IOException, TranscoderException {
		String color = LegendMarkersRenderer.renderToUrl(contextPath, oneSeries.getColor());
		for (ChartLegendModel.Series series : legend.getSeries()){
			if (series.getName().equals(seriesName)){
				if (series.getLeftColor() == null)
					series.setLeftColor(color);
				if (series.getRightColor() == null)
					series.setRightColor(color);
				return false;
			}
		}
		return true;
	}
	
}
