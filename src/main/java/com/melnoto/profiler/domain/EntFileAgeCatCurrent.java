/*
 * Carries the latest age breakdown of one file analysis target as flat fields: six numbered access
 * buckets and six numbered modified buckets, each with a count field and a category field, plus a
 * directory count. Fields with the same number describe the same bucket, so a caller pairs them by
 * hand, for example modCount3 with modCat3. The bucket fields and dirCount are boxed Long, so null
 * marks an absent figure rather than zero.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of ent_file_age_cat_current: the latest file age categories of a file analysis
 * target (file counts and sizes in MB per access and modified age bucket).
 */
public class EntFileAgeCatCurrent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * deviceId and targetType are primitives and read 0 until set.
	 */
	private int deviceId;
	private String fileSystemId;
	private int targetType;
	/**
	 * Null when no directory count was stored. Unboxing it into a long without a null check throws
	 * NullPointerException.
	 */
	private Long dirCount;
	/**
	 * The suffixes 1 to 6 number the access buckets. No array or loop ties them together, so
	 * adding a bucket means adding a new field and accessor pair in each of the four groups.
	 */
	private Long accessCount1, accessCount2, accessCount3, accessCount4, accessCount5, accessCount6;
	/**
	 * Numbered like the access counts. A total across buckets must handle nulls: 10, null and 5
	 * give 15 only when the null is counted as 0, and adding them with + throws instead.
	 */
	private Long accessCat1, accessCat2, accessCat3, accessCat4, accessCat5, accessCat6;
	/**
	 * Counts for the modified-time buckets, numbered like the access counts.
	 */
	private Long modCount1, modCount2, modCount3, modCount4, modCount5, modCount6;
	private Long modCat1, modCat2, modCat3, modCat4, modCat5, modCat6;

	public int getDeviceId() { return deviceId; }
	public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
	public String getFileSystemId() { return fileSystemId; }
	public void setFileSystemId(String fileSystemId) { this.fileSystemId = fileSystemId; }
	public int getTargetType() { return targetType; }
	public void setTargetType(int targetType) { this.targetType = targetType; }
	public Long getDirCount() { return dirCount; }
	public void setDirCount(Long dirCount) { this.dirCount = dirCount; }
	public Long getAccessCount1() { return accessCount1; }
	/**
	 * Each setter stores the Long v as given, null included, with no range or sign check.
	 */
	public void setAccessCount1(Long v) { accessCount1 = v; }
	public Long getAccessCount2() { return accessCount2; }
	public void setAccessCount2(Long v) { accessCount2 = v; }
	public Long getAccessCount3() { return accessCount3; }
	public void setAccessCount3(Long v) { accessCount3 = v; }
	public Long getAccessCount4() { return accessCount4; }
	public void setAccessCount4(Long v) { accessCount4 = v; }
	public Long getAccessCount5() { return accessCount5; }
	public void setAccessCount5(Long v) { accessCount5 = v; }
	public Long getAccessCount6() { return accessCount6; }
	public void setAccessCount6(Long v) { accessCount6 = v; }
	public Long getAccessCat1() { return accessCat1; }
	public void setAccessCat1(Long v) { accessCat1 = v; }
	public Long getAccessCat2() { return accessCat2; }
	public void setAccessCat2(Long v) { accessCat2 = v; }
	public Long getAccessCat3() { return accessCat3; }
	public void setAccessCat3(Long v) { accessCat3 = v; }
	public Long getAccessCat4() { return accessCat4; }
	public void setAccessCat4(Long v) { accessCat4 = v; }
	public Long getAccessCat5() { return accessCat5; }
	public void setAccessCat5(Long v) { accessCat5 = v; }
	public Long getAccessCat6() { return accessCat6; }
	public void setAccessCat6(Long v) { accessCat6 = v; }
	public Long getModCount1() { return modCount1; }
	public void setModCount1(Long v) { modCount1 = v; }
	public Long getModCount2() { return modCount2; }
	public void setModCount2(Long v) { modCount2 = v; }
	public Long getModCount3() { return modCount3; }
	public void setModCount3(Long v) { modCount3 = v; }
	public Long getModCount4() { return modCount4; }
	public void setModCount4(Long v) { modCount4 = v; }
	public Long getModCount5() { return modCount5; }
	public void setModCount5(Long v) { modCount5 = v; }
	public Long getModCount6() { return modCount6; }
	public void setModCount6(Long v) { modCount6 = v; }
	public Long getModCat1() { return modCat1; }
	public void setModCat1(Long v) { modCat1 = v; }
	public Long getModCat2() { return modCat2; }
	public void setModCat2(Long v) { modCat2 = v; }
	public Long getModCat3() { return modCat3; }
	public void setModCat3(Long v) { modCat3 = v; }
	public Long getModCat4() { return modCat4; }
	public void setModCat4(Long v) { modCat4 = v; }
	public Long getModCat5() { return modCat5; }
	public void setModCat5(Long v) { modCat5 = v; }
	public Long getModCat6() { return modCat6; }
	public void setModCat6(Long v) { modCat6 = v; }
}
