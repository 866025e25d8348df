/*
 * View model for the chart form of a report, built on ReportWithChartModel. It reads the "value"
 * attribute and request parameters. From them it builds select models for the field to chart and
 * the auto-refresh frequency, and hidden inputs that carry paging and timestamp state between
 * submits. The host flag comes from the report's device id.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.presentation.HiddenInputModel;
import com.melnoto.presentation.OptionModel;
import com.melnoto.presentation.SelectModel;
import com.melnoto.utils.webutils.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ReportChartModel extends ReportWithChartModel {	
	
	private String value;
	private boolean includeHost = true;
	
	public ReportChartModel(HttpServletRequest request){
		super(request);
		
		// includeHost starts true and becomes false when the report has a positive device id.
		if(report.getDeviceId() > 0) {
			includeHost = false;
		}
		
		value = (String)RequestUtils.getRequestAttribute(request, "value");
		
		checkFirstValue(value);
	}
	
	/**
	 * The device id is checked again on each call, so the flag can only go from true to false.
	 */
	public boolean isIncludeHost(){
		if(report.getDeviceId() > 0) {
			includeHost = false;
		}
		
		return includeHost;
	}
	
	/**
	 * Returns the checkbox attribute text, which is non-empty only when the parameter is exactly
	 * "on".
	 */
	public String getAutoRefreshValue(){
		String autoRefreshValue = request.getParameter("autoRefresh");
		
		if(autoRefreshValue != null && autoRefreshValue.equals("on")){
			autoRefreshValue = "checked=\"checked\"";
		} else {
			autoRefreshValue = "";
		}
		
		return autoRefreshValue;
	}
	
	/**
	 * A missing or non-numeric parameter gives 60, the "1 Minute" option.
	 */
	public int getAutoRefreshFreqValue(){
		String autoRefreshFreqValue = request.getParameter("autoRefreshFreq");
	
		return NumberUtils.toInt(autoRefreshFreqValue, 60);
	}
	
	public String getValue(){
		return value;
	}
	
	/**
	 * Uses the request attribute "category" when getCategory returns null.
	 */
	public String getSelectedCategory(){
		String selectedCategory = getCategory();
		
		if(selectedCategory == null){
			selectedCategory = (String)RequestUtils.getRequestAttribute(request, "category");
		}
		
		return selectedCategory;
	}
	
	public List<HiddenInputModel> getHiddenFields(){
		List<HiddenInputModel> model = new ArrayList<HiddenInputModel>();
		model.add(new HiddenInputModel("runReportState", 3));
		model.add(new HiddenInputModel("pageNum", getPageNum()));
		model.add(new HiddenInputModel("reportTimeStamp", report.getReportTimeStamp()));
		
		return model;
	}
	
	/**
	 * A missing parameter gives the template's default field. A parameter that is not a number
	 * throws NumberFormatException.
	 */
	public Field getFieldToChart(){
		String fieldToChartStr = request.getParameter("fieldToChart");
		if(fieldToChartStr == null) {
			return template.getDefaultFieldToChart();
		}
		
		return FieldMetaData.getField(template.getTemplateId(), Integer.parseInt(fieldToChartStr));
	}
	
	public SelectModel getChartableFields(){
		List<Field> chartableFields = template.getChartableFields();
		
		SelectModel model =  new SelectModel("fieldToChart", "fieldToChart", "tabledata", "", "submitForm('');");
		
		for(Field chartableField : chartableFields){
			boolean selected = false;
			// The chosen field is matched by actual name. getFieldToChart runs again, with its
			// lookup, for every field in the loop.
			if(chartableField.getActualName().equals(getFieldToChart().getActualName())){
				selected = true;
    	    }
			
			model.addOption(new OptionModel("" + chartableField.getFieldId(), chartableField.getDisplayName(), selected));
		}
		
		return model;
	}
	
	public SelectModel getValues(){
		return getValues(value, false, false);
	}
	
	/**
	 * Exactly one option is selected only when the frequency is 60, 300 or 600. Another value,
	 * such as 120, leaves none selected.
	 */
	public SelectModel getAutoRefreshFreqSelectedModel(){
		SelectModel model = new SelectModel("autoRefreshFreq", "autoRefreshFreq", "tabledata", "", "resetCounter();");
		
		boolean selected = false;
		if(getAutoRefreshFreqValue() == 60){
			selected =true;
		}
		model.addOption(new OptionModel("60", "1 Minute", selected));
		
		selected = false;
		if(getAutoRefreshFreqValue() == 300){
			selected =true;
		}
		model.addOption(new OptionModel("300", "5 Minutes", selected));
		
		selected =false;
		if(getAutoRefreshFreqValue() == 600){
			selected =true;
		}
		model.addOption(new OptionModel("600", "10 Minutes", selected));
		
		return model;
	}
	
	public List<HiddenInputModel> getOptionalValuesToChart(){
		return getOptionalValuesToChart(values, value);
	}
	
	/**
	 * True when the template's charting series is null or empty.
	 */
	public boolean isChartingSeriesEmpty(){
		return StringUtils.isEmpty(template.getChartingSeries());
	}
	
	public String getChartingSeriesDisplayName(){
		return template.getChartingSeriesDisplayName(isIncludeHost());
	}

}
