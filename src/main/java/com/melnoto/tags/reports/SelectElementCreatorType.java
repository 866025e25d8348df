package com.melnoto.tags.reports;

/**
 * Each constant carries the lower-case name that a tag's selectElementName must equal, e.g.
 * "startyear".
 */
public enum SelectElementCreatorType {
	START_YEAR("startyear"), START_MONTH("startmonth"), START_DATE("startdate"), START_HOUR("starthour"), START_MINUTE(
			"startminute"), END_YEAR("endyear"), END_MONTH("endmonth"), END_DATE(
			"enddate"), END_HOUR("endhour"), END_MINUTE("endminute");

	private String name;

	public String getName() {
		return name;
	}

	private SelectElementCreatorType(String name) {
		this.name = name;
	}

	/**
	 * Returns {@link SelectElementCreatorType} instance by value and
	 * {@code null} if it have not been found
	 * 
	 * @param name
	 *            is value, by which ENUM is found
	 * @return {@link SelectElementCreatorType} instance if it has been
	 *         found and null in other case.
	 */
	public static SelectElementCreatorType getInstanceByName(String name) {
		// Linear, case-sensitive search: "StartYear" or a null name both return null.
		for (SelectElementCreatorType instance : values()) {
			if (instance.getName().equals(name))
				return instance;
		}
		return null;
	}
}
