/*
 * Wraps one HTTP request for a report data-view page. The constructor reads the "value" and
 * "templateId" parameters and looks up the report template once. Every later getter reads either a
 * request parameter or a request attribute at the moment it is called. The builder methods turn
 * those lists and settings into SelectModel list boxes, filling OptionModel entries and marking
 * which one starts selected. Only value and template are stored, so request attributes must be set
 * before any builder or getter that reads them is called.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.domain.Field;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.presentation.OptionModel;
import com.melnoto.presentation.SelectModel;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.webutils.RequestUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

public class ViewDataModel {

	/**
	 * This is the value passed into the page in the query string parameter
	 * "value".
	 */
	protected String value;

	/**
	 * Kept so that every getter reads the request at call time instead of copying values in the
	 * constructor.
	 */
	protected HttpServletRequest request;
	/**
	 * Looked up once from the templateId parameter; getSortBysModel, getTemplateData and
	 * getDataModel all read it.
	 */
	protected ReportTemplate template;

	public ViewDataModel(HttpServletRequest request) {
		this.request = request;
		this.value = request.getParameter("value");
		// The placeholder text "None Available" is treated the same as a missing parameter, so
		// getValue returns null for both.
		if (value != null && value.equals("None Available")) {
			value = null;
		}
		// NumberUtils.toInt returns 0 when templateId is missing or not a number, so the lookup is
		// then done with id 0.
		this.template = ReportTemplateMetaData.getTemplate(NumberUtils
				.toInt(getTemplateId()));
	}

	public String getValue() {
		return value;
	}

	/**
	 * The "refresh" request attribute.
	 */
	public String getRefresh() {
		return (String) RequestUtils.getRequestAttribute(request, "refresh");
	}

	/**
	 * The list of availableFields.
	 */
	public List<Field> getAvailableFields() {
		// The attribute is cast to List<Field> unchecked; elements are only checked as Field when
		// a caller reads them.
		return (List<Field>) RequestUtils.getRequestAttribute(request,
				"availableFields");
	}

	/**
	 * The list of selectedFields.
	 */
	public List<Field> getSelectedFields() {
		return (List<Field>) RequestUtils.getRequestAttribute(request,
				"selectedFields");
	}

	/**
	 * The list of TimeRangeIndexes.
	 */
	public int[] getTimeRangeIndexes() {
		return (int[]) RequestUtils.getRequestAttribute(request,
				"timeRangeIndexes");
	}

	/**
	 * The parameter "timeRangeIndex".
	 */
	public String getTimeRangeIndex() {
		return request.getParameter("timeRangeIndex");
	}

	/**
	 * The request attribute "filter".
	 */
	public String getFilter() {
		return (String) RequestUtils.getRequestAttribute(request, "filter");
	}

	public String getGroupFilter() {
		return (String) RequestUtils.getRequestAttribute(request, "groupFilter");
	}

	/**
	 * The parameter "fieldToChart".
	 */
	public String getFieldToChart() {
		return request.getParameter("fieldToChart");
	}

	/**
	 * The parameter "templateId".
	 */
	public String getTemplateId() {
		return request.getParameter("templateId");
	}

	/**
	 * The parameter "groupId".
	 */
	public String getGroupId() {
		return request.getParameter("groupId");
	}

	/**
	 * The parameter "DeviceId".
	 */
	public String getDeviceId() {
		// The parameter name is "DeviceId" with a capital D, unlike the other id parameters read
		// here.
		return request.getParameter("DeviceId");
	}

	/**
	 * The list of Fields.
	 */
	public List getFields() {
		return (List) RequestUtils.getRequestAttribute(request, "fields");
	}

	/**
	 * The boxwidth.
	 */
	public int getBoxWidth() {
		// Returns the length in characters of the longest display name across both field lists,
		// skipping a null list; names of 8 and 20 characters give 20, and no names give 0.
		int boxWidth;
		List<Field> availFields = getAvailableFields();
		List<Field> selectedFields = getSelectedFields();
		boxWidth = 0;
		String currentDisplayName;
		if (availFields != null) {
			for (Field currentField : availFields) {
				currentDisplayName = currentField.getDisplayName();
				if (currentDisplayName.length() > boxWidth) {
					boxWidth = currentDisplayName.length();
				}
			}
		}// if
		if (selectedFields != null) {
			for (Field currentField : selectedFields) {
				currentDisplayName = currentField.getDisplayName();
				if (currentDisplayName.length() > boxWidth) {
					boxWidth = currentDisplayName.length();
				}
			}
		}// if
		return boxWidth;
	}// getBoxWidth

	/**
	 * The parameter "data".
	 */
	public String getData() {
		String data = request.getParameter("data");
		// A missing parameter and the literal text "null" both come back as "", so getDataModel
		// can call equals on the result without a null check.
		if (data != null && !data.equals("null")) {
			return data;
		} else
			return "";
	}

	/**
	 * The parameter "storageGroupId".
	 */
	public String getStorageGroupId() {
		return request.getParameter("storageGroupId");
	}

	public String getVmGroupId() {
		return request.getParameter("vmGroupId");
	}

	public String getEsxGroupId() {
		return request.getParameter("esxGroupId");
	}

	public String getParentCodeLocation() {
		// Built from the servlet context path, so a context path of "/app" gives
		// "/app/TreeMenu.do".
		return request.getContextPath() + '/' + "TreeMenu.do";
	}

	public boolean isNoFields() {
		// True only when both the available and the selected field lists are empty.
		return (getAvailableFields().isEmpty() && getSelectedFields().isEmpty());
	}

	/**
	 * The availableFields list box.
	 */
	public SelectModel getAvailableFieldsModel() {
		SelectModel model;
		List<Field> availableFields = getAvailableFields();
		// The width is 7 pixels per character of the longest name plus 50, so a 20-character name
		// gives 190px. The script call names this box first and the selected box second, the
		// reverse order of getSelectedFieldsModel.
		model = new SelectModel(
				"availableFields",
				"availableFields",
				"",
				("width:" + ((7 * getBoxWidth()) + 50) + "px"),
				"move(document.selectForm.availableFields,document.selectForm.selectedFields)",
				"multiple", "");
		// A null list yields one placeholder option with value "null" instead of an empty box; an
		// empty list yields no options.
		if (availableFields == null) {
			model.addOption(new OptionModel("null", "No Fields were found.",
					false));
		}// if.
		else {
			// Each option's value is the field id as text and its label is the display name; none
			// starts selected.
			for (Field currentField : availableFields) {
				model.addOption(new OptionModel(String.valueOf(currentField
						.getFieldId()), currentField.getDisplayName(), false));
			}// for.
		}// else.
		return model;
	}// getAvailableFieldsModel

	/**
	 * The selectedFields list box.
	 */
	public SelectModel getSelectedFieldsModel() {
		SelectModel model;
		List<Field> selectedFields = getSelectedFields();
		model = new SelectModel(
				"selectedFields",
				"selectedFields",
				"",
				("width:" + ((7 * getBoxWidth()) + 50) + "px"),
				"move(document.selectForm.selectedFields,document.selectForm.availableFields)",
				"multiple", "6");
		// Unlike the available box, a null list here leaves the box with no options and no
		// placeholder.
		if (selectedFields != null) {
			for (Field currentField : selectedFields) {
				model.addOption(new OptionModel(String.valueOf(currentField
						.getFieldId()), currentField.getDisplayName(), false));
			}// for.
		}// if.
		return model;
	}// getSelectedFieldsModel

	/**
	 * The fields list box.
	 */
	public SelectModel getFieldsModel() {
		SelectModel model;
		List<Field> fields = getFields();
		// Uses the five-argument constructor with no width style, and reads its entries from the
		// "fields" attribute.
		model = new SelectModel("orderBys", "orderBys", "", "", "");
		if (fields != null)
			for (Field currentField : fields)
				model.addOption(new OptionModel(String.valueOf(currentField
						.getFieldId()), currentField.getDisplayName(), false));
		return model;
	}// getFieldsModel

	/**
	 * The OrderBy ListBox(sortBys).
	 */
	public SelectModel getSortBysModel() {
		SelectModel model;
		// Wider than the field boxes at 12 pixels per character plus 50, so a 20-character longest
		// name gives 290px.
		model = new SelectModel("sortBys", "sortBys", "",
				("width:" + ((12 * getBoxWidth()) + 50) + "px"), "",
				"multiple", "4");
		// Only one option is added. Template id 169 changes its label to "Cycle Descending", while
		// its value stays "Time DESC" either way.
		if (template.getTemplateId() == 169) {
			model.addOption(new OptionModel("Time DESC", "Cycle Descending",
					false));
		} else {
			model.addOption(new OptionModel("Time DESC", "Time Descending",
					false));
		}

		return model;
	}// getSortBysModel

	/**
	 * The data setting of the report template.
	 */
	public int getTemplateData() {
		return template.getData();
	}

	/**
	 * The data(Report data) list box.
	 */
	public SelectModel getDataModel() {
		SelectModel model;
		boolean dataSelected = false;

		model = new SelectModel("data", "data", "", "",
				"adjustTimeRange()");
		// The "Raw" option is offered only when the template's data setting is 2; the Hourly to
		// Monthly options are always added.
		if (template.getData() == 2) {
			if (getData().equals("Raw"))
				dataSelected = true;
			model.addOption(new OptionModel("Raw", "Raw", dataSelected));
			// dataSelected is reset after every option, so only the option whose name equals
			// getData() is marked, and an empty getData() marks none.
			dataSelected = false;
		}

		if (getData().equals(ServerConstants.SummaryUnits.Hourly.name()))
			dataSelected = true;
		model.addOption(new OptionModel(
				ServerConstants.SummaryUnits.Hourly.name(),
				ServerConstants.SummaryUnits.Hourly.name(), dataSelected));
		dataSelected = false;

		if (getData().equals(ServerConstants.SummaryUnits.Daily.name()))
			dataSelected = true;
		model.addOption(new OptionModel(
				ServerConstants.SummaryUnits.Daily.name(),
				ServerConstants.SummaryUnits.Daily.name(), dataSelected));
		dataSelected = false;

		if (getData().equals(ServerConstants.SummaryUnits.Weekly.name()))
			dataSelected = true;
		model.addOption(new OptionModel(
				ServerConstants.SummaryUnits.Weekly.name(),
				ServerConstants.SummaryUnits.Weekly.name(), dataSelected));
		dataSelected = false;

		if (getData().equals(ServerConstants.SummaryUnits.Monthly.name()))
			dataSelected = true;
		model.addOption(new OptionModel(
				ServerConstants.SummaryUnits.Monthly.name(),
				ServerConstants.SummaryUnits.Monthly.name(), dataSelected));

		return model;
	}// getDataModel

	/**
	 * The TimeRangeIndex(Ranges/Range) list box.
	 */
	public SelectModel getTimeRangeModel() {
		int[] timeRangeIndexes = getTimeRangeIndexes();
		SelectModel model = new SelectModel("timeRangeIndex",
				"timeRangeIndex", "", "", "");
		boolean selectedRange = false;
		// Adds one option per index in the "timeRangeIndexes" attribute, taking its value and
		// label from that index's TimePeriodTemplate. An option is selected when its index equals
		// the timeRangeIndex parameter parsed as an int.
		for (int i = 0; i < timeRangeIndexes.length; i++) {
			selectedRange = false;
			TimePeriodTemplate timeTemp = TimePeriodMetaData
					.getTimePeriod(timeRangeIndexes[i]);
			if (timeRangeIndexes[i] == Integer.parseInt(getTimeRangeIndex())) {
				selectedRange = true;
			}
			model.addOption(new OptionModel(String.valueOf(timeTemp.getIndex()),
					timeTemp.getName(), selectedRange));
		}// for.
		return model;
	}// getTimeRangeModel

	/**
	 * The DisplayRows list box.
	 */
	public SelectModel getReportRowsModel() {
		SelectModel model = new SelectModel("reportRows", "reportRows", "", "",
				"");
		boolean selected = false;
		String label = "";
		// Each NUM_ROWS_VALUES entry becomes an option whose value is the number; the entry 250
		// starts selected and the entry -1 is labelled "All".
		for (int x = 0; x < ServerConstants.NUM_ROWS_VALUES.length; x++) {
			// selected is assigned on both branches, so an earlier 250 does not carry over to
			// later entries.
			if (ServerConstants.NUM_ROWS_VALUES[x] == 250)
				selected = true;
			else
				selected = false;
			if (ServerConstants.NUM_ROWS_VALUES[x] != -1) {
				label = String.valueOf(ServerConstants.NUM_ROWS_VALUES[x]);
			} else {
				label = "All";
			}
			model.addOption(new OptionModel(String
					.valueOf(ServerConstants.NUM_ROWS_VALUES[x]), label,
					selected));
		}
		return model;
	}
}// ViewDataModel
