/*
 * Holds the definition of an enterprise report: its name, ID and icon; the table, join, grouping
 * and default order text; the fields it may show; and its links, options, view, filters, group and
 * summary unit. Most values come from the constructor and are only read back. os, group and the
 * order-by field and direction can also be changed through setters.
 */
package com.melnoto.domain.enterpriseReports;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class EnterpriseReportTemplate {
    String name;
    int id;
    String icon;
    String tableName;
    List availableFields;
    String groupBy;
    String defaultOrderBy;
    String joinStatement;
    String groupJoinStatement;
    String whereClause;
    String links;
    List options;
    String summaryUnit;
    String view;
    String group;
    /**
     * The constructor does not set os, so it stays an empty string until setOs is called.
     */
    String os = "";
    String filters;
	/**
	 * Until the setters are called, getOrderByField returns null and getOrderByDirection returns
	 * an empty string.
	 */
	EnterpriseFieldTemplate orderByField = null;
	String orderByDirection = "";

    /**
     * In the argument list, filters comes before group and group before summaryUnit, unlike the
     * order of the field declarations.
     */
    public EnterpriseReportTemplate(String name, int id, String icon, String tableName, List availableFields, String groupBy, String defaultOrderBy, String joinStatement, String groupJoinStatement, String links, List options, String view,  String filters, String group, String summaryUnit) {
        this.name  = name;
        this.id    = id;
        this.icon  = icon;
        this.tableName = tableName;
        this.availableFields = availableFields;
        this.groupBy = groupBy;
        this.defaultOrderBy = defaultOrderBy;
        this.joinStatement = joinStatement;
        this.groupJoinStatement = groupJoinStatement;
        this.links = links;
        this.options = options;
        this.view = view;
        this.filters = filters;
        this.group   = group;
        this.summaryUnit = summaryUnit;

    }

    public String getTemplateName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getTemplateId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public List getAvailableFields() {
        return availableFields;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public String getJoinStatement() {
        return joinStatement;
    }

    public String getGroupJoinStatement() {
        return groupJoinStatement;
    }

    public String getLinks() {
        return links;
    }

    public List getOptions() {
        return options;
    }

    public String getView() {
        return view;
    }
    
    public String getSummaryUnit() {
        return summaryUnit;
    }

    /**
     * Splits filters on underscores: "os_group" gives ["os", "group"], and an empty string gives
     * an empty list. Repeated underscores produce no empty entries. Any exception, such as from a
     * null filters value, is caught and also gives an empty list. A new list is built on each
     * call, so changing it does not change the template.
     */
    public List getFilters() {
        List f = new ArrayList();
        try {
            if(!filters.equals("")) {
                java.util.StringTokenizer st = new StringTokenizer(filters,"_");
                while(st.hasMoreTokens()) {
                    f.add(st.nextToken());
                }
            }
        }
        catch(Exception e) {
            f = new ArrayList();
        }
        return f;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }


    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

	public void setOrderByField(EnterpriseFieldTemplate field) {
		this.orderByField = field;
	}

	public void setOrderByDirection(String direction) {
		this.orderByDirection = direction;
	}
	public EnterpriseFieldTemplate getOrderByField() {
		return orderByField;
	}

	public String getOrderByDirection() {
		return orderByDirection;
	}
}
