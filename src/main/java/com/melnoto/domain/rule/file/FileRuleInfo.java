/*
 * Holds the selection limits of one file rule, read and written by FileRulesMetaData. Size, access
 * age, modified age and created age each have a min, a max and an operator string, and memSizeUnit
 * goes with the sizes. The file type and owner lists become file_rules_types and file_rules_owners
 * rows and are joined into the rule's condition tag.
 */
package com.melnoto.domain.rule.file;

import java.util.ArrayList;
import java.util.List;

/**
 * File rule specific data: the size, access, modified and created age limits, the path pattern,
 * file types and owners of the files a rule selects.
 */
public class FileRuleInfo {

	private int ruleId;
	private String ruleName;
	private int fileCount;
	private String limitType;
	/**
	 * Each min/max pair maps to a column of the same name in file_rules.
	 */
	private long minSize, minAccess, minModifiedAge, maxSize, maxAccess, maxModifiedAge, minCreatedAge, maxCreatedAge;
	private String memSizeUnit, operatorSize, operatorAccess, operatorModified, operatorCreated;
	private String filePathRegex;
	private List fileTypes;
	private List fileOwners;

	/**
	 * The created-age limits and their operator come last in the argument list, after the lists,
	 * unlike the other limit groups; getFileRule passes columns 16 to 18 there.
	 */
	public FileRuleInfo(int ruleId, String ruleName, int fileCount, String limitType, long minSize, long minAccess,
			long minModifiedAge, long maxSize, long maxAccess, long maxModifiedAge, String memSizeUnit, String operatorSize,
			String operatorAccess, String operatorModified, String filePathRegex, List fileTypes, List fileOwners,
			long minCreatedAge, long maxCreatedAge, String operatorCreated) {
		this.ruleId = ruleId;
		this.ruleName = ruleName;
		this.fileCount = fileCount;
		this.limitType = limitType;
		this.minSize = minSize;
		this.minAccess = minAccess;
		this.minModifiedAge = minModifiedAge;
		this.maxSize = maxSize;
		this.maxAccess = maxAccess;
		this.maxModifiedAge = maxModifiedAge;
		this.memSizeUnit = memSizeUnit;
		this.operatorSize = operatorSize;
		this.operatorAccess = operatorAccess;
		this.operatorModified = operatorModified;
		this.filePathRegex = filePathRegex;
		// A null list is replaced by an empty one, so the save and join loops can iterate without
		// a null check; the setters below don't do this, so a null set later reaches those loops
		// as null.
		this.fileTypes = fileTypes != null ? fileTypes : new ArrayList();
		this.fileOwners = fileOwners != null ? fileOwners : new ArrayList();
		this.minCreatedAge = minCreatedAge;
		this.maxCreatedAge = maxCreatedAge;
		this.operatorCreated = operatorCreated;
	}

	public int getRuleId() { return ruleId; }
	public String getRuleName() { return ruleName; }
	public int getFileCount() { return fileCount; }
	public String getLimitType() { return limitType; }
	public long getMinSize() { return minSize; }
	public long getMinAccess() { return minAccess; }
	public long getMinModifiedAge() { return minModifiedAge; }
	public long getMaxSize() { return maxSize; }
	public long getMaxAccess() { return maxAccess; }
	public long getMaxModifiedAge() { return maxModifiedAge; }
	public long getMinCreatedAge() { return minCreatedAge; }
	public long getMaxCreatedAge() { return maxCreatedAge; }
	public String getMemSizeUnit() { return memSizeUnit; }
	public String getOperatorSize() { return operatorSize; }
	public String getOperatorAccess() { return operatorAccess; }
	public String getOperatorModified() { return operatorModified; }
	public String getOperatorCreated() { return operatorCreated; }
	public String getFilePathRegex() { return filePathRegex; }
	public List getFileTypes() { return fileTypes; }
	public void setFileTypes(List fileTypes) { this.fileTypes = fileTypes; }
	public List getFileOwners() { return fileOwners; }
	public void setFileOwners(List fileOwners) { this.fileOwners = fileOwners; }
}
