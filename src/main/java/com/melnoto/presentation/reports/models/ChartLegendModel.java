/*
 * Legend data for a chart: a header holding column titles, and an ordered list of series entries.
 * Each entry has left and right marker colours, a checked state, a device console link and
 * attribute values. Entries are added only through addSeries, which is package-private. ChartModel
 * uses it when building the legend. The getters return the live lists, so callers can change them.
 */
package com.melnoto.presentation.reports.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ChartLegendModel {

	public static class Header {
		private List<String> titles = new ArrayList<String>();
		
		public void addTitle(String title){
			titles.add(title);
		}
		
		public List<String> getTitles() {
			return titles;
		}
	}
	
	
	public static class Series{
		private String name;
		private String leftColor;
		private String rightColor;
		private boolean checked;
		private String linkToDeviceConsole;
		private List<String> attributes = new ArrayList<String>();

		/**
		 * Every field but the attribute list is set from the arguments, and the attribute list
		 * starts empty.
		 */
		public Series(String name, String leftColor, String rightColor, boolean checked, String linkToDeviceConsole){
			this.name= name;
			this.leftColor = leftColor;
			this.checked = checked;
			this.rightColor=rightColor;
			this.linkToDeviceConsole=linkToDeviceConsole;
		}
		
		public void setLeftColor(String leftColor) {
			this.leftColor = leftColor;
		}
		
		public void setRightColor(String rightColor) {
			this.rightColor = rightColor;
		}

		public String getLeftColor(){
			return this.leftColor;
		}
		
		public String getRightColor(){
			return this.rightColor;
		}
		
		public boolean isChecked() {
			return checked;
		}
		
		/**
		 * The id is the name with single quotes and spaces removed, so "'Web 01'" gives "Web01". A
		 * null name gives null.
		 */
		public String getId() {
			return StringUtils.remove(StringUtils.remove(getName(), '\''), ' ');
		}
		
		public String getName(){
			return name;
		}
		
		public String getLinkToDeviceConsole(){
			return linkToDeviceConsole;
		}
		
		public void addAttribute(String attributeValue) {
			attributes.add(attributeValue);
		}
		
		public List<String> getAttributes(){
			return attributes;
		}
	}

	private List<Series> series = new ArrayList<Series>();
	
	void addSeries(Series seriesLine){
		series.add(seriesLine);
	}
	
	public List<Series> getSeries(){
		return series;
	}
	
	private Header header = new Header();
	public Header getHeader(){
		return header;
	}

}
