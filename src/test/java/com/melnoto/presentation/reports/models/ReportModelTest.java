/*
 * Builds a ReportModel from a mock request carrying template 1 and a zero time range, then counts
 * the options of its two chart field selects.
 */
package com.melnoto.presentation.reports.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.ReportTemplateMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The report model: a request without chartable fields offers only the right axis' NONE.
 */
public class ReportModelTest {

	@Test
	public void aRequestWithoutChartableFieldsOffersNone() {
		WebAppContext.web();
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("value", "All");
		request.setAttribute("template", ReportTemplateMetaData.getTemplate(1, false));
		request.setAttribute("startTime", "0");
		request.setAttribute("endTime", "0");
		ReportModel model = new ReportModel(request);
		// With value "All" the main select has no options, while the additional one still holds
		// its single entry.
		assertEquals(0, model.getChartableFields().getOptions().size());
		assertEquals(1, model.getAdditionalChartableFields().getOptions().size());
	}
}
