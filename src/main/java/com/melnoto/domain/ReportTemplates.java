/*
 * Identifies special report templates: each static predicate returns true only when the given
 * template id equals one fixed id, so callers can branch on a template by its id alone.
 */
package com.melnoto.domain;

public class ReportTemplates {
	
	/**
	 * Comparisons are exact; a template id not listed in this class makes every predicate false.
	 */
	public static boolean isLunPerformanceComparison(long templateId) {
		return (templateId == 1391077128);
	}
	
	public static boolean isLunGroupSummary(long templateId) {
		return (templateId == 1391066648);
	}
	
	public static boolean isVmDiskMetricsPerLun(long templateId) {
		return (templateId == 1390214272);
	}
		
	public static boolean isLunMetricsPerVm(long templateId) {
		return (templateId == 1390722113);
	}
	
	public static boolean isLUNGroupPerformance(long templateId) { 
		return (templateId == 1390980294);
	}
	
	public static boolean isLUNInfobyStorageGroup(long templateId) {
		return (templateId == 1206097992);
	}
	
	public static boolean isRDMMappingForUDLG(long templateId) { 
		return (templateId == 1389260964);
	}
	
	public static boolean isESXLogicalMappingForUDLG(long templateId) {
		return (templateId == 1389264750);
	}
	public static boolean isVmwareToAgentMapping(long templateId) {
		return (templateId == 1328644375);
	}
	public static boolean isEsxMappingForArrays(long templateId) {
		return (templateId == 1227188580);
	}
	
}
