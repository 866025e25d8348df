/*
 * One chart series: a name, points as Object arrays, an axis number, line styling, a colour and a
 * device console link. Two series are equal when they have the same name and axis. Sorting puts
 * the named trend and threshold lines after all other series.
 */
package com.melnoto.presentation.reports.models;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Represents (for eventual serialization as JSON)
 * chart series info
 *
 */
public class ChartSeriesModel implements Comparable<ChartSeriesModel>{
	
	private String name;
	/**
	 * ChartModel reads the last element of the last point as a Double when sorting legend entries.
	 */
	private List<Object[]> data;
	private boolean selected;
	private int yAxis;
	private int lineWidth;
	private String color;
	private String linkToDeviceConsole;
	private String dashStyle;
	
	public ChartSeriesModel(String name, List<Object[]> data, 
               boolean selected, int yAxis, int lineWidth, 
               String dashStyle, String color, String linkToDeviceConsole){
        this.name = name;
        this.data = data;
        this.selected = selected;
        this.yAxis = yAxis;
        this.lineWidth = lineWidth;
        this.dashStyle = dashStyle;
        this.color=color;
        this.linkToDeviceConsole = linkToDeviceConsole;
    }
	
	/**
	 * Data, colour, styling and link are left null or zero here.
	 */
	public ChartSeriesModel(String name, int yAxis){
		this.name=name;
		this.yAxis = yAxis;
	}

	public String getName() {
		return name;
	}

	public List<Object[]> getData() {
		return data;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public int getyAxis() {
		return yAxis;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public String getDashStyle() {
		return dashStyle;
	}

	public String getColor() {
		return color;
	}

	public String getLinkToDeviceConsole() {
		return linkToDeviceConsole;
	}

	/**
	 * A null name throws here. Series equal by name and axis get the same hash.
	 */
	@Override
	public int hashCode() {
		return name.hashCode() + yAxis;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		    return true;
		if (obj == null)
		    return false;
		if (getClass() != obj.getClass())
		    return false;
		
		ChartSeriesModel other = (ChartSeriesModel) obj;
		return StringUtils.equals(name, other.name) && yAxis==other.yAxis;
	}

	/**
	 * The five quoted names, which include their single quotes, sort after every other series.
	 * Names within each group sort alphabetically. For example, "'Trend'" against "cpu" returns 1.
	 * Axis is not used here, so the same name on two axes compares as 0.
	 */
	@Override
	public int compareTo(ChartSeriesModel other) {
		if (name.equals("'Trend'") || name.equals("'Critical High'") || 
    			name.equals("'Warning High'") || name.equals("'Warning Low'") || 
    			name.equals("'Critical Low'"))
    			{
    		// Always show trend and threshold lines at the end.
    		if (other.name.equals("'Trend'") || other.name.equals("'Critical High'") || 
    				other.name.equals("'Warning High'") || other.name.equals("'Warning Low'") || 
    				other.name.equals("'Critical Low'")){
    			return name.compareTo(other.name);
    		}
    		return 1;
    	}

    	if (other.name.equals("'Trend'") || other.name.equals("'Critical High'") || 
    			other.name.equals("'Warning High'") || other.name.equals("'Warning Low'") || 
    			other.name.equals("'Critical Low'")){
    		return -1;
    	}
		
		return name.compareTo(other.name);
	}
}
