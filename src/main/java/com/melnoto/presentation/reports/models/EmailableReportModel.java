/*
 * Spring ModelAndView for an emailable report view. It holds the email, a capture file, the
 * context path and a map from placeholder comment tags to replacement HTML. setSvgId fills the
 * chart image placeholder. The legend tag is exposed here, but no replacement for it is set in
 * this class.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.domain.Email;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.web.servlet.ModelAndView;

public class  EmailableReportModel extends ModelAndView
{
	private final static String HIGH_CHARTS_IMAGE_LINK = "<!-- high charts image link -->";
	private final static String LEGEND_HTML = "<!-- legend as html -->";
	
	private String contextPath;	
	protected HttpServletRequest request;
	
	
	private Email email;
	private String captureFile;
	
	private Map<String, String> replacements = new HashMap<String, String>();
	
	/**
	 * The model registers itself under the key "x" so the view can reach its getters. The request
	 * constructor sets no view name and adds no "x" entry.
	 */
	public EmailableReportModel (String viewName)
	{
		super(viewName);
		addObject("x", this);
	}
	
	public EmailableReportModel (HttpServletRequest request) {
		this.request = request;
		this.contextPath = request.getContextPath();
	}
	
	public Email getEmail(){
		return this.email;
	}
	
	public String getCaptureFile(){
		return this.captureFile;
	}
	
	public String getHighChartsReplaceTag(){
		return HIGH_CHARTS_IMAGE_LINK;
	}
	
	public String getLegendReplaceTag(){
		return LEGEND_HTML;
	}
	
	public void setContextPath(String contextPath){
		this.contextPath = contextPath;
	}
	
	/**
	 * Needs the context path set first, or the link starts with "null". For example, context
	 * "/app" and id "c1" give an img tag for "/app/output/c1.png". The id is HTML-escaped before
	 * it goes into the tag.
	 */
	public void setSvgId(String svgId){
		String svgLink = contextPath + "/output/" + StringEscapeUtils.escapeHtml(svgId) + ".png";
		String pngTd = "<img src=\""+svgLink+"\" border=\"0\" />";
		replacements.put(HIGH_CHARTS_IMAGE_LINK, pngTd);
	}
	
	public void setEmail(Email email){
		this.email = email;
	}
	
	public void setCaptureFile(String captureFile){
		this.captureFile = captureFile;
	}
	
	public Map<String, String> getReplacements(){
		return replacements;
	}
}
