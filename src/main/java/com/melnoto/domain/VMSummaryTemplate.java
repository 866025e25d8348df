package com.melnoto.domain;

/**
 * Virtual machine age summary: the age categories come from the "vmAgeCategories" server setup value.
 */
public class VMSummaryTemplate extends FASummaryTemplate {

	public VMSummaryTemplate() {
		load(ServerSetupMetaData.getSSPValue("vmAgeCategories"));
	}
}
