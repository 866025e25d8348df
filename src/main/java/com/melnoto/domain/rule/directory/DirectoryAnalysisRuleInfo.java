package com.melnoto.domain.rule.directory;

import com.melnoto.tags.SelectTagOption;

/**
 * Holds one rule's match results for a directory analysis. As a select option, the rule name is
 * the label and the rule id is the value.
 */
public class DirectoryAnalysisRuleInfo implements SelectTagOption {
	
	//id for the specific rule this info object represents
	private int ruleId;
	
	//general name of the rule
	private String ruleName;
	
	//max size allowed for limit
	private long limitSize;
	
	//select type for rule
	private String limitType;
	
	//number of directories that match the criteria
	private long DirCount;
	
	//number of files that match the criteria
	private long FileCount;
	
	//total size of all files that meet the criteria
	private long TotalSize;
	
	//access time age
	private long AgeAccessTime;
	
	//modified time age
	private long AgeModifiedTime;
	
	//number of files in the current subsection analyzed
	private long CurDirFileCount;
	
	//file size of the current subsection analyzed
	private long CurDirFileSize;
	
	//access time age in the current subsection
	private long CurDirAgeAccessTime;
	
	//modified time in the current subsection
	private long CurDirModifiedTime;
	
	//percentage in relation to the criteria
	private long Percentage;
	
	//percentage in relation to the criteria for the current subsection
	private long PercentageCurrent;
	
	//pattern associated with the rule
	private String pattern;
	
	/**
	 * Constructor taking the rule name first
	 * @param ruleName general name of rule
	 * @param limitType select type for rule
	 * @param ruleId id for the specific rule this info object represents
	 * @param limitSize max size allowed for limit
	 * @param dirCount number of directories that match the criteria
	 * @param fileCount number of files that match the criteria
	 * @param totalSize total size of all files that meet the criteria
	 * @param curDirFileCount number of files in the current subsection analyzed
	 * @param curDirFileSize file size of the current subsection analyzed
	 * @param ageAccessTime access time age
	 * @param ageModifiedTime modified time age
	 * @param CurrentDirAgeAccessTime access time age in the current subsection
	 * @param CurrentDirModifiedTime modified time in the current subsection
	 * @param percentage percentage in relation to the criteria
	 * @param percentageCurrent percentage in relation to the criteria for the current subsection
	 * @param pattern pattern associated with the rule
	 */
	public DirectoryAnalysisRuleInfo(String ruleName, String limitType, int ruleId, long limitSize, long dirCount,
			long fileCount, long totalSize, long curDirFileCount,
			long curDirFileSize, long ageAccessTime, long ageModifiedTime,
			long CurrentDirAgeAccessTime, long CurrentDirModifiedTime, long percentage,
			long percentageCurrent, String pattern) 
	{
		// Both constructors store the same fields. Only the position of ruleId differs, and its
		// int type is what tells the two overloads apart. All the counts are plain longs, so a
		// swapped argument still compiles. Note that curDirFileCount and curDirFileSize come
		// before ageAccessTime, and the current-subsection ages come after ageModifiedTime.
		super();
		this.ruleName = ruleName;
		this.limitType = limitType;
		this.ruleId = ruleId;
		this.limitSize = limitSize;
		DirCount = dirCount;
		FileCount = fileCount;
		TotalSize = totalSize;
		CurDirFileCount = curDirFileCount;
		CurDirFileSize = curDirFileSize;
		AgeAccessTime = ageAccessTime;
		AgeModifiedTime = ageModifiedTime;
		Percentage = percentage;
		PercentageCurrent = percentageCurrent;
		this.CurDirAgeAccessTime = CurrentDirAgeAccessTime;
		this.CurDirModifiedTime = CurrentDirModifiedTime;
		this.pattern = pattern;
	}

	/**
	 * Constructor taking the rule id first
	 * @param ruleId id for the specific rule this info object represents
	 * @param ruleName general name of rule
	 * @param limitType select type for rule
	 * @param limitSize max size allowed for limit
	 * @param dirCount number of directories that match the criteria
	 * @param fileCount number of files that match the criteria
	 * @param totalSize total size of all files that meet the criteria
	 * @param curDirFileCount number of files in the current subsection analyzed
	 * @param curDirFileSize file size of the current subsection analyzed
	 * @param ageAccessTime access time age
	 * @param ageModifiedTime modified time age
	 * @param CurrentDirAgeAccessTime access time age in the current subsection
	 * @param CurrentDirModifiedTime modified time in the current subsection
	 * @param percentage percentage in relation to the criteria
	 * @param percentageCurrent percentage in relation to the criteria for the current subsection
	 * @param pattern pattern associated with the rule
	 */
	public DirectoryAnalysisRuleInfo(int ruleId, String ruleName, String limitType, long limitSize, long dirCount,
			long fileCount, long totalSize, long curDirFileCount,
			long curDirFileSize, long ageAccessTime, long ageModifiedTime, long CurrentDirAgeAccessTime,
			long CurrentDirModifiedTime,long percentage, long percentageCurrent, String pattern ) 
	{
		// Same assignments as the constructor that takes the name first. Keep the two in step when
		// a field is added.
		super();
		this.ruleName = ruleName;
		this.limitType = limitType;
		this.ruleId = ruleId;
		this.limitSize = limitSize;
		DirCount = dirCount;
		FileCount = fileCount;
		TotalSize = totalSize;
		CurDirFileCount = curDirFileCount;
		CurDirFileSize = curDirFileSize;
		AgeAccessTime = ageAccessTime;
		AgeModifiedTime = ageModifiedTime;
		this.CurDirAgeAccessTime = CurrentDirAgeAccessTime;
		this.CurDirModifiedTime = CurrentDirModifiedTime;
		Percentage = percentage;
		PercentageCurrent = percentageCurrent;
		this.pattern = pattern;
		
	}

	/* (non-Javadoc)
	 * @see com.melnoto.tags.SelectTagOption#getOption()
	 */
	public String getOption() { return ruleName; }

	/* (non-Javadoc)
	 * @see com.melnoto.tags.SelectTagOption#getValue()
	 */
	public String getValue() { return ruleId+""; }
	
	//Two rules are equal when their rule ids match
	public boolean equals(Object object)
	{
		// Only the rule id is compared. Name, limit, counts, ages, percentages and pattern are
		// ignored, so two objects with different results but the same id are equal.
		DirectoryAnalysisRuleInfo ruleB = (DirectoryAnalysisRuleInfo)object;
		if(ruleB.getRuleId() == this.ruleId)
		{
			return true;
		}
		else return false;
	}

	//Hash code follows equals and uses only the rule id
	public int hashCode()
	{
		return ruleId;
	}

	public long getAgeAccessTime() {
		return AgeAccessTime;
	}

	public void setAgeAccessTime(long ageAccessTime) {
		AgeAccessTime = ageAccessTime;
	}

	public long getAgeModifiedTime() {
		return AgeModifiedTime;
	}

	public void setAgeModifiedTime(long ageModifiedTime) {
		AgeModifiedTime = ageModifiedTime;
	}

	public long getCurDirFileCount() {
		return CurDirFileCount;
	}

	public void setCurDirFileCount(long curDirFileCount) {
		CurDirFileCount = curDirFileCount;
	}

	public long getCurDirFileSize() {
		return CurDirFileSize;
	}

	public void setCurDirFileSize(long curDirFileSize) {
		CurDirFileSize = curDirFileSize;
	}

	public long getDirCount() {
		return DirCount;
	}

	public void setDirCount(long dirCount) {
		DirCount = dirCount;
	}

	public long getFileCount() {
		return FileCount;
	}

	public void setFileCount(long fileCount) {
		FileCount = fileCount;
	}

	public long getLimitSize() {
		return limitSize;
	}

	public void setLimitSize(long limitSize) {
		this.limitSize = limitSize;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * Stored as given; the pattern is not checked or compiled here.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Stored as a whole number. No rounding or range check happens here, so callers decide the
	 * scale.
	 */
	public long getPercentage() {
		return Percentage;
	}

	public void setPercentage(long percentage) {
		Percentage = percentage;
	}

	public long getPercentageCurrent() {
		return PercentageCurrent;
	}

	public void setPercentageCurrent(long percentageCurrent) {
		PercentageCurrent = percentageCurrent;
	}

	public int getRuleId() {
		return ruleId;
	}

	/**
	 * Changing the id changes both equality and the value this option submits.
	 */
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	/**
	 * The name is also the option label shown in a select list.
	 */
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public long getTotalSize() {
		return TotalSize;
	}

	public void setTotalSize(long totalSize) {
		TotalSize = totalSize;
	}




	public long getCurDirAgeAccessTime() {
		return CurDirAgeAccessTime;
	}

	public void setCurDirAgeAccessTime(long curDirAgeAccessTime) {
		CurDirAgeAccessTime = curDirAgeAccessTime;
	}

	public long getCurDirModifiedTime() {
		return CurDirModifiedTime;
	}

	public void setCurDirModifiedTime(long curDirModifiedTime) {
		CurDirModifiedTime = curDirModifiedTime;
	}


}
