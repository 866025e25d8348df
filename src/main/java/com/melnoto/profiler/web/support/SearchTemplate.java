package com.melnoto.profiler.web.support;

import java.util.List;

/**
 * Simple structure holding the settings of a search template.
 * 
 * It contain following properties:
 * 
 * url - url to obtain search results
 * columnDefs - optional DataTables configuration
 * responseFields - json result of query should contain only these fields
 * initialRequestSortField - name of field to be used for initial ordering of results
 * 
 */
public class SearchTemplate {
    /**
     * The lists are raw, so element types are not checked on set or get.
     */
    private String url;
    /**
     * Field names the JSON query result is limited to.
     */
    private List responseFields;
    private String initialRequestSortField;
    /**
     * Optional DataTables configuration; may be null.
     */
    private List columnDefs;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List getResponseFields() {
        return responseFields;
    }

    public void setResponseFields(List responseFields) {
        this.responseFields = responseFields;
    }

    public String getInitialRequestSortField() {
        return initialRequestSortField;
    }

    public void setInitialRequestSortField(String initialRequestSortField) {
        this.initialRequestSortField = initialRequestSortField;
    }

    public List getColumnDefs() {
        return columnDefs;
    }

    public void setColumnDefs(List columnDefs) {
        this.columnDefs = columnDefs;
    }
}
