/*
 * Holds one agent's settings as mutable fields: scheduling intervals, feature switches, paths,
 * credentials, alert thresholds and per-product options. Values go in through setters and add
 * methods and come back out unchanged through getters. Nothing is validated, parsed or derived
 * from other fields. The four add methods build their lists lazily on first use, so each list
 * stays null until something is added or a list is set. Getters hand back the stored object
 * itself, so changes made through a returned list are seen by every other reader of this instance.
 */
package com.melnoto.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no explicit constructor, so a new instance starts with each field at its initializer below,
 * or at the Java default when there is none: 0 for numbers, false for booleans and null for
 * strings, lists and the map. No setter checks ranges, nulls or formats; whatever is passed is
 * stored as given.
 */
public class AgentConfig {
	/**
	 * The int settings without an initializer, such as both ports, start at 0. A caller that needs
	 * a real port or interval must set it, because 0 is stored silently and nothing here flags it
	 * as unset.
	 */
	private int agentPort;
 	private int agentDiskUsageHours;
 	private int agentDiskUsageMinutes;
 	/**
 	 * Starts at 100 rather than 0. The setter accepts any int, including zero and negatives.
 	 */
 	private int agentTopFilesNum = 100;
 	private int agentFileUsageHours;
 	private int agentFileUsageMinutes;
 	private int agentTopFilesBfrDateNum;
 	private int agentTopFilesBfrDays;
 	/**
 	 * Several intervals share the starting value 600: this one, agentDiskUtilInterval,
 	 * agentWatchDogFreq, legatoFailureCheck and hbaPerfFreq. No unit is stated in this class, so
 	 * changing one default does not change the others.
 	 */
 	private int agentCpuMemTime = 600;
 	private int agentMpTime;
 	private int agentVmTime;
 	private int agentIoTime;
 	private int agentNetworkTime;
 	private int agentExchangeTime;
 	private int agentDestPort;
 	/**
 	 * Starts at 100, while agentFSUtilPercent on the next lines starts at 0. Neither is limited to
 	 * the range 0 to 100.
 	 */
 	private int agentDiskUtilDefaultPercent = 100;
 	private int agentDiskUtilInterval = 600;
 	private int agentFSUtilPercent;
 	private int agentOldLogDelDate;
 	private int agentWatchDogFreq = 600;
 	private int agentProcessStatTime;
 	private int legatoFailureCheck = 600;
 	private int legatoSaveSet;
 	/**
 	 * 259200 equals 3 × 86400, three times the nbNonRealTime default below, and fits well inside
 	 * an int, whose maximum is 2147483647.
 	 */
 	private int legatoDbWatcherSecs = 259200;
 	private int hbaPerfFreq = 600;
 	/**
 	 * Starts at 300, half of the hbaPerfFreq value just above it.
 	 */
 	private int hbaStatusFreq = 300;
 	private int agentPerfFreq;
	private int remoteFALevel;
	/**
	 * These explicit zeros match the Java default; the hours and minutes are plain ints with no
	 * check, so 25 hours or 90 minutes would be stored as given.
	 */
	private int agentExchangeScheduleHours = 0;
	private int agentExchangeScheduleMinutes = 0;
	private int agentDomainGroupsHours = 0;
	private int agentDomainGroupsMinutes = 0;
 	private String agentIP;
 	private String agentServerIP;
 	private String agentOutputDir;
 	private String agentLogFileName;
 	private String agentDiskUsageFreq;
 	private String localFSExcludes;
 	/**
 	 * Defaults to an empty string, while localFSExcludes above has no initializer and starts null,
 	 * so a reader of the includes gets a non-null value by default but must allow null for the
 	 * excludes.
 	 */
 	private String remoteFSIncludes = "";
 	private String agentNotificationIp;
 	private String agentcommString;
 	private String agentFSName;
 	private String agentFileUsageFreq;
 	private String agentWatchDogProcesses;
 	private String legatoInstallDir;
 	private String legatoLogDir;
 	private String legatoMmDbDir;
 	private String legatoIndexDbDir;
 	/**
 	 * Starts as an empty string, unlike the ArcServe and Backup Exec formats, which start with a
 	 * pattern, and the TSM and ACSLS formats, which start null.
 	 */
 	private String legatoDateFormat = "";
 	private String emcConnectionType;
 	private String emcServiceName;
 	private String emcNodeName;
 	private String emcNetAddress;
 	private String emcPort;
 	private String arcServeLogDir;	
 	/**
 	 * The pattern is stored as text only; nothing here checks that it is a valid date pattern
 	 * before it is returned.
 	 */
 	private String arcServeDateFormat = "MM/dd/yy";
    private String emcDblocation;
    private String emcSymApiType;
    private String ageCats;
    /**
     * Disk, memory, network and CPU each get the same ten threshold strings with the same
     * defaults, listed in the same order. They stay text, so whoever reads them must parse them,
     * and a non-numeric value set later is stored without complaint.
     */
    private String diskWarningCI = "94";
    private String diskCriticalCI = "98";
    private String diskWarningHighIter = "10";
    private String diskWarningLowIter = "0";
    private String diskCriticalHighIter = "5";
    private String diskCriticalLowIter = "15";
    /**
     * String.valueOf(Float.MAX_VALUE) yields "3.4028235E38"; Float.parseFloat turns that text back
     * into exactly Float.MAX_VALUE, so every finite float reading is at or below this default high
     * bound.
     */
    private String diskWarningHigh = String.valueOf(Float.MAX_VALUE);
    /**
     * Float.MIN_VALUE is the smallest positive float, "1.4E-45" as text, not the most negative
     * one. A reading of 0 or any negative value therefore lies below this default low bound.
     */
    private String diskWarningLow = String.valueOf(Float.MIN_VALUE);
    private String diskCriticalHigh = String.valueOf(Float.MAX_VALUE);
    private String diskCriticalLow = String.valueOf(Float.MIN_VALUE);    
    /**
     * Memory thresholds follow the disk block exactly: the same percentages, iteration counts and
     * float-derived high and low bounds.
     */
    private String memoryWarningCI = "94";
    private String memoryCriticalCI = "98";
    private String memoryWarningHighIter = "10";
    private String memoryWarningLowIter = "0";
    private String memoryCriticalHighIter = "5";
    private String memoryCriticalLowIter = "15";
    private String memoryWarningHigh = String.valueOf(Float.MAX_VALUE);
    private String memoryWarningLow = String.valueOf(Float.MIN_VALUE);
    private String memoryCriticalHigh = String.valueOf(Float.MAX_VALUE);
    private String memoryCriticalLow = String.valueOf(Float.MIN_VALUE);  
    /**
     * Network thresholds use the same defaults as the disk and memory blocks.
     */
    private String networkWarningCI = "94";
    private String networkCriticalCI = "98";
    private String networkWarningHighIter = "10";
    private String networkWarningLowIter = "0";
    private String networkCriticalHighIter = "5";
    private String networkCriticalLowIter = "15";
    private String networkWarningHigh = String.valueOf(Float.MAX_VALUE);
    private String networkWarningLow = String.valueOf(Float.MIN_VALUE);
    private String networkCriticalHigh = String.valueOf(Float.MAX_VALUE);
    private String networkCriticalLow = String.valueOf(Float.MIN_VALUE);  
    /**
     * CPU thresholds use the same defaults as the other three blocks, so all four start out
     * identical until a setter changes one of them.
     */
    private String cpuWarningCI = "94";
    private String cpuCriticalCI = "98";
    private String cpuWarningHighIter = "10";
    private String cpuWarningLowIter = "0";
    private String cpuCriticalHighIter = "5";
    private String cpuCriticalLowIter = "15";
    private String cpuWarningHigh = String.valueOf(Float.MAX_VALUE);
    private String cpuWarningLow = String.valueOf(Float.MIN_VALUE);
    private String cpuCriticalHigh = String.valueOf(Float.MAX_VALUE);
    private String cpuCriticalLow = String.valueOf(Float.MIN_VALUE);
    /**
     * Defaults to the text "FS"; the separate int remoteFALevel further up is its own field and is
     * not derived from this one.
     */
    private String fileAnalysisLevel = "FS";
    private String backupExpressUsername;
    private String backupExpressPassword;
    private String backupExpressHostname = "";
    private String tsmQueryExePath;
    private String tsmUser;
    private String tsmPassword;
    private String tsmDateFormat;
    private String tsmTimeFormat;
    /**
     * The default text "Failed" is returned as-is until a setter replaces it.
     */
    private String tsmTerminatedFlag = "Failed";
    private String tsmServername;
    private String tsmDeviceId;
    private String tsmInstanceType;
    private String backupExecInstallDir;
    private String backupExecVersion;
    private String backupExecDateFormat = "MM/dd/yy";
    private String backupExecLogPrefix;
    private String agentOS;
    private String acslsLogPath;
    private String acslsDateTimeFormat;
    private String acslsHrsToGoBack;
    private String agentVolumeMgrDir;
    /**
     * Both frequencies default to the text "Daily". They are free-form strings, not an enum, so
     * any value is accepted.
     */
    private String agentExchangeScheduleFreq = "Daily";
    private String agentDomainGroupsFrequency = "Daily";
    private String agentVersion = "";
 	/**
 	 * Every boolean starts false except hbaEnable and hbaMonitorStatus, which start true.
 	 */
 	private boolean agentDiskUsageEnable;
 	private boolean agentFileUsageEnable;
 	private boolean agentCpuMemEnable;
 	private boolean agentMpEnable;
 	private boolean agentIoEnable;
 	private boolean agentNetworkEnable;
 	private boolean agentVmEnable;
 	private boolean agentUseLogFile;
 	private boolean agentWatcgDogEnable;
 	private boolean agentProcessStatEnable;
 	private boolean legatoEnable;
 	private boolean emcAPIRemoteEnable;
 	private boolean arcServeEnable;
 	private boolean hbaEnable = true;
 	private boolean hbaMonitorStatus = true;
 	private boolean netBackupEnable;
 	private boolean realTimeEnable;
 	private boolean entAggregateDataEnable;
 	private boolean entCpuAnalyzeEnable;
 	private boolean entDiskAnalyzeEnable;
 	private boolean entMemoryAnalyzeEnable;
 	private boolean entNetworkAnalyzeEnable;
 	private boolean backupExpressEnable;
    private boolean tsmEnable;
 	private boolean backupExecEnable;
 	private boolean cpuWarningNotify;
 	private boolean cpuCriticalNotify;
 	private boolean diskWarningNotify;
 	private boolean diskErrorNotify;
 	private boolean networkWarningNotify;
 	private boolean networkCriticalNotify;
 	private boolean memoryWarningNotify;
 	private boolean memoryCriticalNotify;
 	private boolean fileRulesFound;
 	private boolean WIRulesFound;
 	/**
 	 * The explicit false matches the Java default. The getter and the setter for this field are
 	 * placed apart further down.
 	 */
 	private boolean welRuleEnable = false;
 	private boolean remoteOwnnerEnable;
 	private boolean acslsEnable;
 	private boolean agentExchangeEnable;
 	private boolean agentExchangeStorage;
 	private boolean agentExchangePublicFolders;
 	private boolean agentExchangeStatEnable;
 	private boolean domainGroupsEnable;
 	private boolean tsmGetManual;
 	
 	/**
 	 * Both minimum sizes start at 1 rather than 0. No unit is stated in this class.
 	 */
 	private long agentExcludeFilesMinSize = 1;
 	private long agentTopFilesMinSize = 1;
 	private long legatoQTapeThreshold = 70;
 	/**
 	 * The NetBackup and Backup Express pairs share the defaults 300 and 86400, so the
 	 * non-real-time value is 288 times the real-time one (86400 / 300 = 288).
 	 */
 	private long nbRealTime = 300;
 	private long nbNonRealTime = 86400;
 	private long backupExpRealTime = 300;
 	private long backupExpNonRealTime = 86400;
 	/**
 	 * 43200 is half of 86400. It is a long like the other intervals in this group, while the
 	 * intervals declared earlier in the class are ints.
 	 */
 	private long agentVolumeMgrFreq = 43200;
 	/**
 	 * The TSM pair reuses the 300 and 86400 defaults of the NetBackup and Backup Express pairs
 	 * above.
 	 */
 	private long tsmBuActivityFreq = 300;
 	private long tsmMediaFreq = 86400;
 	
 	private String fileExtensions;
 	private String nbInstallDir;
 	private String backupExpInstallDir;
 	/**
 	 * These are raw Lists with no element type, so the compiler does not check what goes into
 	 * them. emcList, tsmList, dirStats and remoteShares stay null until an add method or a setter
 	 * fills them, so their getters can return null.
 	 */
 	private List emcList = null;
 	private List tsmList = null;
 	private List dirStats = null;
 	private List remoteShares = null;
 	/**
 	 * Has no add method, so it can only be filled through setFileRulesList; the fileRulesFound
 	 * flag is a separate field and does not follow this list.
 	 */
 	private List fileRulesList;
    /**
     * A raw Map, null until setWinEventLogRulesMap is called. It is read and written only as a
     * whole, with no per-entry methods.
     */
    private Map winEventLogRulesMap = null;
 	
 	/**
 	 * Like every accessor pair here, getter and setter pass the value straight through. A port
 	 * outside 0 to 65535 is stored as given.
 	 */
 	public int getAgentPort() {
		return agentPort;
	}
	
	public void setAgentPort(int agentPort) {
		this.agentPort = agentPort;
	}
	
	public String getFileExtensions() {
		return fileExtensions;
	}
	
	public void setFileExtensions(String fileExtensions) {
		this.fileExtensions = fileExtensions;
	}
 	
 	public String getAgentcommString() {
		return agentcommString;
	}
	
	public void setAgentcommString(String agentcommString) {
		this.agentcommString = agentcommString;
	}
 	
 	public boolean getAgentCpuMemEnable() {
		return agentCpuMemEnable;
	}

	public void setAgentCpuMemEnable(boolean agentCpuMemEnable) {
		this.agentCpuMemEnable = agentCpuMemEnable;
	}

	public int getAgentCpuMemTime() {
		return agentCpuMemTime;
	}

	public void setAgentCpuMemTime(int agentCpuMemTime) {
		this.agentCpuMemTime = agentCpuMemTime;
	}

	public int getAgentDestPort() {
		return agentDestPort;
	}

	public void setAgentDestPort(int agentDestPort) {
		this.agentDestPort = agentDestPort;
	}

	public String getAgentDiskUsageFreq() {
		return agentDiskUsageFreq;
	}

	/**
	 * The parameter spelling differs from the field, but the assignment goes to
	 * agentDiskUsageFreq, which the getter above returns.
	 */
	public void setAgentDiskUsageFreq(String agentDISKUsageFreq) {
		this.agentDiskUsageFreq = agentDISKUsageFreq;
	}

	public int getAgentDiskUsageHours() {
		return agentDiskUsageHours;
	}

	public void setAgentDiskUsageHours(int agentDISKUsageHours) {
		this.agentDiskUsageHours = agentDISKUsageHours;
	}

	public int getAgentDiskUsageMinutes() {
		return agentDiskUsageMinutes;
	}

	public void setAgentDiskUsageMinutes(int agentDISKUsageMinutes) {
		this.agentDiskUsageMinutes = agentDISKUsageMinutes;
	}

	public int getAgentDiskUtilDefaultPercent() {
		return agentDiskUtilDefaultPercent;
	}

	public void setAgentDiskUtilDefaultPercent(int agentDiskUtilDefaultPercent) {
		this.agentDiskUtilDefaultPercent = agentDiskUtilDefaultPercent;
	}

	public int getAgentDiskUtilInterval() {
		return agentDiskUtilInterval;
	}

	public void setAgentDiskUtilInterval(int agentDiskUtilInterval) {
		this.agentDiskUtilInterval = agentDiskUtilInterval;
	}

	/**
	 * A long, unlike most of the size and count settings declared as ints.
	 */
	public long getAgentExcludeFilesMinSize() {
		return agentExcludeFilesMinSize;
	}

	public void setAgentExcludeFilesMinSize(long agentExcludeFilesMinSize) {
		this.agentExcludeFilesMinSize = agentExcludeFilesMinSize;
	}

	public boolean getAgentFileUsageEnable() {
		return agentFileUsageEnable;
	}

	public void setAgentFileUsageEnable(boolean agentFileUsageEnable) {
		this.agentFileUsageEnable = agentFileUsageEnable;
	}

	public String getAgentFSName() {
		return agentFSName;
	}

	public void setAgentFSName(String agentFSName) {
		this.agentFSName = agentFSName;
	}

	public int getAgentFSUtilPercent() {
		return agentFSUtilPercent;
	}

	public void setAgentFSUtilPercent(int agentFSUtilPercent) {
		this.agentFSUtilPercent = agentFSUtilPercent;
	}

	public boolean getAgentIoEnable() {
		return agentIoEnable;
	}

	public void setAgentIoEnable(boolean agentIoEnable) {
		this.agentIoEnable = agentIoEnable;
	}

	public int getAgentIoTime() {
		return agentIoTime;
	}

	public void setAgentIoTime(int agentIoTime) {
		this.agentIoTime = agentIoTime;
	}

	public String getAgentLogFileName() {
		return agentLogFileName;
	}

	public void setAgentLogFileName(String agentLogFileName) {
		this.agentLogFileName = agentLogFileName;
	}	
	
	public boolean getAgentMpEnable() {
		return agentMpEnable;
	}

	public void setAgentMpEnable(boolean agentMpEnable) {
		this.agentMpEnable = agentMpEnable;
	}

	public int getAgentMpTime() {
		return agentMpTime;
	}

	public void setAgentMpTime(int agentMpTime) {
		this.agentMpTime = agentMpTime;
	}

	public boolean getAgentNetworkEnable() {
		return agentNetworkEnable;
	}

	public void setAgentNetworkEnable(boolean agentNetworkEnable) {
		this.agentNetworkEnable = agentNetworkEnable;
	}

	public int getAgentNetworkTime() {
		return agentNetworkTime;
	}

	public void setAgentNetworkTime(int agentNetworkTime) {
		this.agentNetworkTime = agentNetworkTime;
	}

	public String getAgentNotificationIp() {
		return agentNotificationIp;
	}

	public void setAgentNotificationIp(String agentNotificationIp) {
		this.agentNotificationIp = agentNotificationIp;
	}

	public String getAgentOutputDir() {
		return agentOutputDir;
	}

	public void setAgentOutputDir(String agentOutputDir) {
		this.agentOutputDir = agentOutputDir;
	}

	public String getAgentServerIP() {
		return agentServerIP;
	}

	public void setAgentServerIP(String agentServerIP) {
		this.agentServerIP = agentServerIP;
	}

	public int getAgentTopFilesBfrDateNum() {
		return agentTopFilesBfrDateNum;
	}

	public void setAgentTopFilesBfrDateNum(int agentTopFilesBfrDateNum) {
		this.agentTopFilesBfrDateNum = agentTopFilesBfrDateNum;
	}

	public int getAgentTopFilesBfrDays() {
		return agentTopFilesBfrDays;
	}

	public void setAgentTopFilesBfrDays(int agentTopFilesBfrDays) {
		this.agentTopFilesBfrDays = agentTopFilesBfrDays;
	}

	public long getAgentTopFilesMinSize() {
		return agentTopFilesMinSize;
	}

	public void setAgentTopFilesMinSize(long agentTopFilesMinSize) {
		this.agentTopFilesMinSize = agentTopFilesMinSize;
	}

	public int getAgentTopFilesNum() {
		return agentTopFilesNum;
	}

	public void setAgentTopFilesNum(int agentTopFilesNum) {
		this.agentTopFilesNum = agentTopFilesNum;
	}

	public boolean getAgentUseLogFile() {
		return agentUseLogFile;
	}

	public void setAgentUseLogFile(boolean agentUseLogFile) {
		this.agentUseLogFile = agentUseLogFile;
	}

	public boolean getAgentVmEnable() {
		return agentVmEnable;
	}

	public void setAgentVmEnable(boolean agentVmEnable) {
		this.agentVmEnable = agentVmEnable;
	}

	public int getAgentVmTime() {
		return agentVmTime;
	}

	public void setAgentVmTime(int agentVmTime) {
		this.agentVmTime = agentVmTime;
	}

	public String getAgentFileUsageFreq() {
		return agentFileUsageFreq;
	}

	public void setAgentFileUsageFreq(String agentFileUsageFreq) {
		this.agentFileUsageFreq = agentFileUsageFreq;
	}

	public int getAgentFileUsageHours() {
		return agentFileUsageHours;
	}

	public void setAgentFileUsageHours(int agentFileUsageHours) {
		this.agentFileUsageHours = agentFileUsageHours;
	}

	public int getAgentFileUsageMinutes() {
		return agentFileUsageMinutes;
	}

	public void setAgentFileUsageMinutes(int agentFileUsageMinutes) {
		this.agentFileUsageMinutes = agentFileUsageMinutes;
	}

	public int getAgentOldLogDelDate() {
		return agentOldLogDelDate;
	}

	public void setAgentOldLogDelDate(int agentOldLogDelDate) {
		this.agentOldLogDelDate = agentOldLogDelDate;
	}

	public boolean getAgentProcessStatEnable() {
		return agentProcessStatEnable;
	}

	public void setAgentProcessStatEnable(boolean agentProcessStatEnable) {
		this.agentProcessStatEnable = agentProcessStatEnable;
	}

	/**
	 * The accessor keeps the field's spelling agentWatcgDogEnable, so the name must be used as it
	 * stands in calls and in any property lookup.
	 */
	public boolean getAgentWatcgDogEnable() {
		return agentWatcgDogEnable;
	}

	public void setAgentWatcgDogEnable(boolean agentWatcgDogEnable) {
		this.agentWatcgDogEnable = agentWatcgDogEnable;
	}

	/**
	 * Returns 600 unless a setter changed it, the same starting value as several other intervals.
	 */
	public int getAgentWatchDogFreq() {		
		return agentWatchDogFreq;
	}

	public void setAgentWatchDogFreq(int agentWatchDogFreq) {
		this.agentWatchDogFreq = agentWatchDogFreq;
	}

	public String getAgentWatchDogProcesses() {
		return agentWatchDogProcesses;
	}

	public void setAgentWatchDogProcesses(String agentWatchDogProcesses) {
		this.agentWatchDogProcesses = agentWatchDogProcesses;
	}

	public int getAgentProcessStatTime() {
		return agentProcessStatTime;
	}

	public void setAgentProcessStatTime(int agentProcessStatTime) {
		this.agentProcessStatTime = agentProcessStatTime;
	}

	public int getLegatoFailureCheck() {
		return legatoFailureCheck;
	}

	public void setLegatoFailureCheck(int legatoFailureCheck) {
		this.legatoFailureCheck = legatoFailureCheck;
	}

	public String getLegatoInstallDir() {
		return legatoInstallDir;
	}

	public void setLegatoInstallDir(String legatoInstallDir) {
		this.legatoInstallDir = legatoInstallDir;
	}

	public String getLegatoLogDir() {
		return legatoLogDir;
	}

	public void setLegatoLogDir(String legatoLogDir) {
		this.legatoLogDir = legatoLogDir;
	}

	public int getLegatoSaveSet() {
		return legatoSaveSet;
	}

	public void setLegatoSaveSet(int legatoSaveSet) {
		this.legatoSaveSet = legatoSaveSet;
	}
	
	/**
	 * Creates the list on the first call, then appends; order of addition is kept and duplicates
	 * are kept. ArrayList accepts null, so a null argument becomes a null element rather than an
	 * error.
	 */
	public void addEMCInputs(EMCInputs emc)
	{
		if(this.emcList == null)
		{
			this.emcList = new ArrayList();
		}
		this.emcList.add(emc);
	}
	
	/**
	 * Returns the same list reference as getEmcList, null before any add or set; adding to or
	 * clearing the returned list changes this config.
	 */
	public List getEMCInputs()
	{
		return emcList;
	}
	
	public List getEmcList() {
		return emcList;
	}

	/**
	 * Stores the caller's list itself, so later addEMCInputs calls append into that very list, and
	 * an unmodifiable list would throw UnsupportedOperationException there. Passing null resets
	 * the field, and the next add then starts a new ArrayList.
	 */
	public void setEmcList(List emcList) {
		this.emcList = emcList;
	}

	public int getLegatoDbWatcherSecs() {		
		return legatoDbWatcherSecs;
	}

	public void setLegatoDbWatcherSecs(int legatoDbWatcherSecs) {
		this.legatoDbWatcherSecs = legatoDbWatcherSecs;
	}

	public String getLegatoMmDbDir() {
		return legatoMmDbDir;
	}

	public void setLegatoMmDbDir(String legatoMmDbDir) {
		this.legatoMmDbDir = legatoMmDbDir;
	}

	public String getLegatoIndexDbDir() {
		return legatoIndexDbDir;
	}

	public void setLegatoIndexDbDir(String legatoIndexDbDir) {
		this.legatoIndexDbDir = legatoIndexDbDir;
	}

	/**
	 * A long threshold starting at 70; no range is enforced.
	 */
	public long getLegatoQTapeThreshold() {
		return legatoQTapeThreshold;
	}

	public void setLegatoQTapeThreshold(long legatoQTapeThreshold) {
		this.legatoQTapeThreshold = legatoQTapeThreshold;
	}

	public boolean getLegatoEnable() {
		return legatoEnable;
	}

	public void setLegatoEnable(boolean legatoEnable) {
		this.legatoEnable = legatoEnable;
	}

	public String getEmcConnectionType() {
		return emcConnectionType;
	}

	public void setEmcConnectionType(String emcConnectionType) {
		this.emcConnectionType = emcConnectionType;
	}

	public String getEmcNetAddress() {
		return emcNetAddress;
	}

	public void setEmcNetAddress(String emcNetAddress) {
		this.emcNetAddress = emcNetAddress;
	}

	public String getEmcNodeName() {
		return emcNodeName;
	}

	public void setEmcNodeName(String emcNodeName) {
		this.emcNodeName = emcNodeName;
	}

	public String getEmcPort() {
		return emcPort;
	}

	public void setEmcPort(String emcPort) {
		this.emcPort = emcPort;
	}

	public String getEmcServiceName() {
		return emcServiceName;
	}

	public void setEmcServiceName(String emcServiceName) {
		this.emcServiceName = emcServiceName;
	}

	public boolean getEmcAPIRemoteEnable() {
		return emcAPIRemoteEnable;
	}

	public void setEmcAPIRemoteEnable(boolean emcAPIRemoteEnable) {
		this.emcAPIRemoteEnable = emcAPIRemoteEnable;
	}

	public boolean getArcServeEnable() {
		return arcServeEnable;
	}

	/**
	 * The parameter is spelled arcServeEntable, but it is assigned to arcServeEnable, which the
	 * getter returns.
	 */
	public void setArcServeEnable(boolean arcServeEntable) {
		this.arcServeEnable = arcServeEntable;
	}

	public String getArcServeLogDir() {
		return arcServeLogDir;
	}

	public void setArcServeLogDir(String arcServeLogDir) {
		this.arcServeLogDir = arcServeLogDir;
	}

	public String getEmcDblocation()
	{
	    return emcDblocation;
	}

	public void setEmcDblocation(String emcDblocation)
	{
	    this.emcDblocation = emcDblocation;
	}

	public String getEmcSymApiType()
	{
	    return emcSymApiType;
	}

	public void setEmcSymApiType(String emcSymApiType)
	{
	    this.emcSymApiType = emcSymApiType;
	}

	public String getLocalFSExcludes() {
		return localFSExcludes;
	}

	public void setLocalFSExcludes(String localFSExcludes) {
		this.localFSExcludes = localFSExcludes;
	}

	public String getRemoteFSIncludes() {
		return remoteFSIncludes;
	}

	public void setRemoteFSIncludes(String remoteFSIncludes) {
		this.remoteFSIncludes = remoteFSIncludes;
	}

	public String getAgeCats() {
		return ageCats;
	}

	public void setAgeCats(String ageCats) {
		this.ageCats = ageCats;
	}

	/**
	 * Same lazy pattern as addEMCInputs, but for plain strings: the list is created on first use,
	 * entries are appended in order, and duplicates and null are kept.
	 */
	public void addDirStats(String dir)
	{
		if(dirStats == null)
		{
			dirStats = new ArrayList();
		}
		dirStats.add(dir);
	}
	
	public List getDirStats() {
		return dirStats;
	}

	/**
	 * Replaces the whole list with the caller's reference; later addDirStats calls append to that
	 * list, or start a new one when null was passed.
	 */
	public void setDirStats(List dirStats) {
		this.dirStats = dirStats;
	}

	public boolean getHbaEnable() {
		return hbaEnable;
	}

	public void setHbaEnable(boolean hbaEnable) {
		this.hbaEnable = hbaEnable;
	}	

	public boolean getHbaMonitorStatus() {
		return hbaMonitorStatus;
	}

	public void setHbaMonitorStatus(boolean hbaMonitorStatus) {
		this.hbaMonitorStatus = hbaMonitorStatus;
	}

	public int getHbaPerfFreq() {
		return hbaPerfFreq;
	}

	public void setHbaPerfFreq(int hbaPerfFreq) {
		this.hbaPerfFreq = hbaPerfFreq;
	}

	public int getHbaStatusFreq() {
		return hbaStatusFreq;
	}

	public void setHbaStatusFreq(int hbaStatusFreq) {
		this.hbaStatusFreq = hbaStatusFreq;
	}

	public String getNbInstallDir() {
		return nbInstallDir;
	}

	public void setNbInstallDir(String nbInstallDir) {
		this.nbInstallDir = nbInstallDir;
	}

	/**
	 * Starts at 86400, paired with nbRealTime below at 300.
	 */
	public long getNbNonRealTime() {
		return nbNonRealTime;
	}

	public void setNbNonRealTime(long nbNonRealTime) {
		this.nbNonRealTime = nbNonRealTime;
	}

	public long getNbRealTime() {
		return nbRealTime;
	}

	public void setNbRealTime(long nbRealTime) {
		this.nbRealTime = nbRealTime;
	}	

	public boolean getNetBackupEnable() {
		return netBackupEnable;
	}

	public void setNetBackupEnable(boolean netBackupEnable) {
		this.netBackupEnable = netBackupEnable;		
	}
	
	/**
	 * Reads the field through this., the same field the setter below writes.
	 */
	public boolean getRealTimeEnable()
	{
		return this.realTimeEnable;
	}

	public void setRealTimeEnable(boolean realTimeEnable) {
		this.realTimeEnable = realTimeEnable;
	}

	public boolean getEntAggregateDataEnable() {
		return entAggregateDataEnable;
	}

	public void setEntAggregateDataEnable(boolean entAggregateDataEnable) {
		this.entAggregateDataEnable = entAggregateDataEnable;
	}

	public boolean getEntCpuAnalyzeEnable()
	{
		return this.entCpuAnalyzeEnable;
	}

	public void setEntCpuAnalyzeEnable(boolean entCpuAnalyzeEnable)
	{
		this.entCpuAnalyzeEnable = entCpuAnalyzeEnable;
	}
	
	public boolean getEntDiskAnalyzeEnable()
	{
		return this.entDiskAnalyzeEnable;
	}
	
	public void setEntDiskAnalyzeEnable(boolean entDiskAnalyzeEnable)
	{
		this.entDiskAnalyzeEnable = entDiskAnalyzeEnable;
	}
	
	public boolean getEntMemoryAnalyzeEnable() {
		return entMemoryAnalyzeEnable;
	}

	public void setEntMemoryAnalyzeEnable(boolean entMemoryAnalyzeEnable) {
		this.entMemoryAnalyzeEnable = entMemoryAnalyzeEnable;
	}

	public boolean getEntNetworkAnalyzeEnable() {
		return entNetworkAnalyzeEnable;
	}

	public void setEntNetworkAnalyzeEnable(boolean entNetworkAnalyzeEnable) {
		this.entNetworkAnalyzeEnable = entNetworkAnalyzeEnable;
	}

	/**
	 * The iteration counts come back as the stored strings, "5", "15", "10" or "0" by default, and
	 * the caller must parse them.
	 */
	public String getCpuCriticalHighIter() {
		return cpuCriticalHighIter;
	}

	public void setCpuCriticalHighIter(String cpuCriticalHighIter) {
		this.cpuCriticalHighIter = cpuCriticalHighIter;
	}

	public String getCpuCriticalLowIter() {
		return cpuCriticalLowIter;
	}

	public void setCpuCriticalLowIter(String cpuCriticalLowIter) {
		this.cpuCriticalLowIter = cpuCriticalLowIter;
	}

	public String getCpuWarningHighIter() {
		return cpuWarningHighIter;
	}

	public void setCpuWarningHighIter(String cpuWarningHighIter) {
		this.cpuWarningHighIter = cpuWarningHighIter;
	}

	public String getCpuWarningLowIter() {
		return cpuWarningLowIter;
	}

	public void setCpuWarningLowIter(String cpuWarningLowIter) {
		this.cpuWarningLowIter = cpuWarningLowIter;
	}

	public String getDiskCriticalHighIter() {
		return diskCriticalHighIter;
	}

	public void setDiskCriticalHighIter(String diskCriticalHighIter) {
		this.diskCriticalHighIter = diskCriticalHighIter;
	}

	public String getDiskCriticalLowIter() {
		return diskCriticalLowIter;
	}

	public void setDiskCriticalLowIter(String diskCriticalLowIter) {
		this.diskCriticalLowIter = diskCriticalLowIter;
	}

	public String getDiskWarningHighIter() {
		return diskWarningHighIter;
	}

	public void setDiskWarningHighIter(String diskWarningHighIter) {
		this.diskWarningHighIter = diskWarningHighIter;
	}

	public String getDiskWarningLowIter() {
		return diskWarningLowIter;
	}

	public void setDiskWarningLowIter(String diskWarningLowIter) {
		this.diskWarningLowIter = diskWarningLowIter;
	}

	public String getMemoryCriticalHighIter() {
		return memoryCriticalHighIter;
	}

	public void setMemoryCriticalHighIter(String memoryCriticalHighIter) {
		this.memoryCriticalHighIter = memoryCriticalHighIter;
	}

	public String getMemoryCriticalLowIter() {
		return memoryCriticalLowIter;
	}

	public void setMemoryCriticalLowIter(String memoryCriticalLowIter) {
		this.memoryCriticalLowIter = memoryCriticalLowIter;
	}

	public String getMemoryWarningHighIter() {
		return memoryWarningHighIter;
	}

	public void setMemoryWarningHighIter(String memoryWarningHighIter) {
		this.memoryWarningHighIter = memoryWarningHighIter;
	}

	public String getMemoryWarningLowIter() {
		return memoryWarningLowIter;
	}

	public void setMemoryWarningLowIter(String memoryWarningLowIter) {
		this.memoryWarningLowIter = memoryWarningLowIter;
	}

	public String getNetworkCriticalHighIter() {
		return networkCriticalHighIter;
	}

	public void setNetworkCriticalHighIter(String networkCriticalHighIter) {
		this.networkCriticalHighIter = networkCriticalHighIter;
	}

	public String getNetworkCriticalLowIter() {
		return networkCriticalLowIter;
	}

	public void setNetworkCriticalLowIter(String networkCriticalLowIter) {
		this.networkCriticalLowIter = networkCriticalLowIter;
	}

	public String getNetworkWarningHighIter() {
		return networkWarningHighIter;
	}

	public void setNetworkWarningHighIter(String networkWarningHighIter) {
		this.networkWarningHighIter = networkWarningHighIter;
	}

	public String getNetworkWarningLowIter() {
		return networkWarningLowIter;
	}

	public void setNetworkWarningLowIter(String networkWarningLowIter) {
		this.networkWarningLowIter = networkWarningLowIter;
	}

	/**
	 * The high and low bounds are returned as text; with the defaults, parsing gives
	 * Float.MAX_VALUE for high and Float.MIN_VALUE for low.
	 */
	public String getCpuCriticalHigh() {
		return cpuCriticalHigh;
	}

	public void setCpuCriticalHigh(String cpuCriticalHigh) {
		this.cpuCriticalHigh = cpuCriticalHigh;
	}

	public String getCpuCriticalLow() {
		return cpuCriticalLow;
	}

	public void setCpuCriticalLow(String cpuCriticalLow) {
		this.cpuCriticalLow = cpuCriticalLow;
	}

	public String getCpuWarningHigh() {
		return cpuWarningHigh;
	}

	public void setCpuWarningHigh(String cpuWarningHigh) {
		this.cpuWarningHigh = cpuWarningHigh;
	}

	public String getCpuWarningLow() {
		return cpuWarningLow;
	}

	public void setCpuWarningLow(String cpuWarningLow) {
		this.cpuWarningLow = cpuWarningLow;
	}

	public String getDiskCriticalHigh() {
		return diskCriticalHigh;
	}

	public void setDiskCriticalHigh(String diskCriticalHigh) {
		this.diskCriticalHigh = diskCriticalHigh;
	}

	public String getDiskCriticalLow() {
		return diskCriticalLow;
	}

	public void setDiskCriticalLow(String diskCriticalLow) {
		this.diskCriticalLow = diskCriticalLow;
	}

	public String getDiskWarningHigh() {
		return diskWarningHigh;
	}

	public void setDiskWarningHigh(String diskWarningHigh) {
		this.diskWarningHigh = diskWarningHigh;
	}

	public String getDiskWarningLow() {
		return diskWarningLow;
	}

	public void setDiskWarningLow(String diskWarningLow) {
		this.diskWarningLow = diskWarningLow;
	}

	public String getMemoryCriticalHigh() {
		return memoryCriticalHigh;
	}

	public void setMemoryCriticalHigh(String memoryCriticalHigh) {
		this.memoryCriticalHigh = memoryCriticalHigh;
	}

	public String getMemoryCriticalLow() {
		return memoryCriticalLow;
	}

	public void setMemoryCriticalLow(String memoryCriticalLow) {
		this.memoryCriticalLow = memoryCriticalLow;
	}

	public String getMemoryWarningHigh() {
		return memoryWarningHigh;
	}

	public void setMemoryWarningHigh(String memoryWarningHigh) {
		this.memoryWarningHigh = memoryWarningHigh;
	}

	public String getMemoryWarningLow() {
		return memoryWarningLow;
	}

	public void setMemoryWarningLow(String memoryWarningLow) {
		this.memoryWarningLow = memoryWarningLow;
	}

	public String getNetworkCriticalHigh() {
		return networkCriticalHigh;
	}

	public void setNetworkCriticalHigh(String networkCriticalHigh) {
		this.networkCriticalHigh = networkCriticalHigh;
	}

	public String getNetworkCriticalLow() {
		return networkCriticalLow;
	}

	public void setNetworkCriticalLow(String networkCriticalLow) {
		this.networkCriticalLow = networkCriticalLow;
	}

	public String getNetworkWarningHigh() {
		return networkWarningHigh;
	}

	public void setNetworkWarningHigh(String networkWarningHigh) {
		this.networkWarningHigh = networkWarningHigh;
	}

	public String getNetworkWarningLow() {
		return networkWarningLow;
	}

	public void setNetworkWarningLow(String networkWarningLow) {
		this.networkWarningLow = networkWarningLow;
	}

	/**
	 * Returns the stored text, "98" for critical and "94" for warning by default, for all four
	 * metrics.
	 */
	public String getCpuCriticalCI() {
		return cpuCriticalCI;
	}

	public void setCpuCriticalCI(String cpuCriticalCI) {
		this.cpuCriticalCI = cpuCriticalCI;
	}

	public String getCpuWarningCI() {
		return cpuWarningCI;
	}

	public void setCpuWarningCI(String cpuWarningCI) {
		this.cpuWarningCI = cpuWarningCI;
	}

	public String getDiskCriticalCI() {
		return diskCriticalCI;
	}

	public void setDiskCriticalCI(String diskCriticalCI) {
		this.diskCriticalCI = diskCriticalCI;
	}

	public String getDiskWarningCI() {
		return diskWarningCI;
	}

	public void setDiskWarningCI(String diskWarningCI) {
		this.diskWarningCI = diskWarningCI;
	}

	public String getMemoryCriticalCI() {
		return memoryCriticalCI;
	}

	public void setMemoryCriticalCI(String memoryCriticalCI) {
		this.memoryCriticalCI = memoryCriticalCI;
	}

	public String getMemoryWarningCI() {
		return memoryWarningCI;
	}

	public void setMemoryWarningCI(String memoryWarningCI) {
		this.memoryWarningCI = memoryWarningCI;
	}

	public String getNetworkCriticalCI() {
		return networkCriticalCI;
	}

	public void setNetworkCriticalCI(String networkCriticalCI) {
		this.networkCriticalCI = networkCriticalCI;
	}

	public String getNetworkWarningCI() {
		return networkWarningCI;
	}

	public void setNetworkWarningCI(String networkWarningCI) {
		this.networkWarningCI = networkWarningCI;
	}

	public long getBackupExpNonRealTime() {
		return backupExpNonRealTime;
	}

	public void setBackupExpNonRealTime(long backupExpNonRealTime) {
		this.backupExpNonRealTime = backupExpNonRealTime;
	}

	public long getBackupExpRealTime() {
		return backupExpRealTime;
	}

	public void setBackupExpRealTime(long backupExpRealTime) {
		this.backupExpRealTime = backupExpRealTime;
	}

	public boolean getBackupExpressEnable() {
		return backupExpressEnable;
	}

	public void setBackupExpressEnable(boolean backupExpressEnable) {
		this.backupExpressEnable = backupExpressEnable;
	}

	public String getBackupExpInstallDir() {
		return backupExpInstallDir;
	}

	public void setBackupExpInstallDir(String backupExpInstallDir) {
		this.backupExpInstallDir = backupExpInstallDir;
	}
	
	/**
	 * Has no matching setter, so this lazy add is the only way to fill the list from this class.
	 * Emptying it means calling clear on the list that getRemoteShares returns.
	 */
	public void addRemoteShares(RemoteShare rs)
	{
		if(this.remoteShares == null)
		{
			this.remoteShares = new ArrayList();
		}
		this.remoteShares.add(rs);
	}

	/**
	 * Returns null until addRemoteShares has run once; after that it returns the live list.
	 */
	public List getRemoteShares() {
		return remoteShares;
	}
	
	public String getFileAnalysisLevel() {
		return fileAnalysisLevel;
	}

	public void setFileAnalysisLevel(String fileAnalysisLevel) {
		this.fileAnalysisLevel = fileAnalysisLevel;
	}

	/**
	 * Returns the stored string unchanged; nothing here alters it.
	 */
	public String getBackupExpressPassword() {
		return backupExpressPassword;
	}

	public void setBackupExpressPassword(String backupExpressPassword) {
		this.backupExpressPassword = backupExpressPassword;
	}

	public String getBackupExpressUsername() {
		return backupExpressUsername;
	}

	public void setBackupExpressUsername(String backupExpressUsername) {
		this.backupExpressUsername = backupExpressUsername;
	}

	public String getTsmPassword() {
		return tsmPassword;
	}

	public void setTsmPassword(String tsmPassword) {
		this.tsmPassword = tsmPassword;
	}

	public String getTsmQueryExePath() {
		return tsmQueryExePath;
	}

	public void setTsmQueryExePath(String tsmQueryExePath) {
		this.tsmQueryExePath = tsmQueryExePath;
	}

	public String getTsmUser() {
		return tsmUser;
	}

	public void setTsmUser(String tsmUser) {
		this.tsmUser = tsmUser;
	}

	public boolean getTsmEnable()
	{
		return this.tsmEnable;
	}
	
	public void setTsmEnable(boolean tsmEnable)
	{
		this.tsmEnable =tsmEnable;
	}

	public String getBackupExecInstallDir() {
		return backupExecInstallDir;
	}

	public void setBackupExecInstallDir(String backupExecInstallDir) {
		this.backupExecInstallDir = backupExecInstallDir;
	}

	public String getBackupExecLogPrefix() {
		return backupExecLogPrefix;
	}

	public void setBackupExecLogPrefix(String backupExecLogPrefix) {
		this.backupExecLogPrefix = backupExecLogPrefix;
	}

	public String getBackupExecVersion() {
		return backupExecVersion;
	}

	public void setBackupExecVersion(String backupExecVersion) {
		this.backupExecVersion = backupExecVersion;
	}

	/**
	 * Uses the is prefix, unlike most boolean getters in this class, which use get; isAcslsEnable,
	 * isAgentExchangeEnable and isTsmGetManual do the same.
	 */
	public boolean isBackupExecEnable() {
		return backupExecEnable;
	}

	public void setBackupExecEnable(boolean backupExecEnable) {
		this.backupExecEnable = backupExecEnable;
	}

	public boolean getAgentDiskUsageEnable() {
		return agentDiskUsageEnable;
	}

	public void setAgentDiskUsageEnable(boolean agentDiskUsageEnable) {
		this.agentDiskUsageEnable = agentDiskUsageEnable;
	}

	public int getAgentPerfFreq() {
		return agentPerfFreq;
	}

	public void setAgentPerfFreq(int agentPerfFreq) {
		this.agentPerfFreq = agentPerfFreq;
	}

	public boolean getCpuWarningNotify() {
		return cpuWarningNotify;
	}

	public void setCpuWarningNotify(boolean cpuWarningNotify) {
		this.cpuWarningNotify = cpuWarningNotify;
	}

	public boolean getCpuCriticalNotify() {
		return cpuCriticalNotify;
	}

	public void setCpuCriticalNotify(boolean cpuCriticalNotify) {
		this.cpuCriticalNotify = cpuCriticalNotify;
	}

	public boolean getDiskWarningNotify() {
		return diskWarningNotify;
	}

	public void setDiskWarningNotify(boolean diskWarningNotify) {
		this.diskWarningNotify = diskWarningNotify;
	}

	public boolean getDiskErrorNotify() {
		return diskErrorNotify;
	}

	public void setDiskErrorNotify(boolean diskErrorNotify) {
		this.diskErrorNotify = diskErrorNotify;
	}

	public boolean getMemoryWarningNotify() {
		return memoryWarningNotify;
	}

	public void setMemoryWarningNotify(boolean memoryWarningNotify) {
		this.memoryWarningNotify = memoryWarningNotify;
	}

	public boolean getMemoryCriticalNotify() {
		return memoryCriticalNotify;
	}

	public void setMemoryCriticalNotify(boolean memoryCriticalNotify) {
		this.memoryCriticalNotify = memoryCriticalNotify;
	}

	public boolean getNetworkCriticalNotify() {
		return networkCriticalNotify;
	}

	public void setNetworkCriticalNotify(boolean networkCriticalNotify) {
		this.networkCriticalNotify = networkCriticalNotify;
	}

	public boolean getNetworkWarningNotify() {
		return networkWarningNotify;
	}

	public void setNetworkWarningNotify(boolean networkWarningNotify) {
		this.networkWarningNotify = networkWarningNotify;
	}
	
	public String getAgentIP()
	{
		return this.agentIP;
	}

	public void setAgentIP(String agentIP)
	{
		this.agentIP = agentIP;
	}
	
	/**
	 * Returns whatever list was last set, or null; this class never creates it.
	 */
	public List getFileRulesList() {
		return fileRulesList;
	}

	public void setFileRulesList(List fileRulesList) {
		this.fileRulesList = fileRulesList;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	/**
	 * Set independently of fileRulesList, so it can say true while the list is null or empty, and
	 * the other way round.
	 */
	public boolean getFileRulesFound() {
		return fileRulesFound;
	}

	public void setFileRulesFound(boolean fileRulesFound) {
		this.fileRulesFound = fileRulesFound;
	}

	public boolean getWIRulesFound() {
		return WIRulesFound;
	}

	/**
	 * The field is assigned without this. because the parameter is named rulesFound and does not
	 * hide it.
	 */
	public void setWIRulesFound(boolean rulesFound) {
		WIRulesFound = rulesFound;
	}
	
	/**
	 * Returns the stored map reference, so entries changed through it are seen by this config.
	 */
	public Map getWinEventLogRulesMap() {
		return winEventLogRulesMap;
	}

	public void setWinEventLogRulesMap(Map winEventLogRulesMap) {
		this.winEventLogRulesMap = winEventLogRulesMap;
	}

	public String getTsmDateFormat() {
		return tsmDateFormat;
	}

	public void setTsmDateFormat(String tsmDateFormat) {
		this.tsmDateFormat = tsmDateFormat;
	}

	public String getTsmTimeFormat() {
		return tsmTimeFormat;
	}

	public void setTsmTimeFormat(String tsmTimeFormat) {
		this.tsmTimeFormat = tsmTimeFormat;
	}

	public String getAgentOS() {
		return agentOS;
	}

	public void setAgentOS(String agentOS) {
		this.agentOS = agentOS;
	}

	/**
	 * The matching setter, setWelRuleEnable, appears further down, after the domain groups
	 * accessors.
	 */
	public boolean getWelRuleEnable() {
		return this.welRuleEnable;
	}
	
	public boolean getDomainGroupsEnable()
	{
		return this.domainGroupsEnable;
	}

	/**
	 * The accessors for the domain groups schedule drop the agent prefix that their fields carry,
	 * so a search by field name does not find these method names.
	 */
	public String getDomainGroupsFrequency() {
		return agentDomainGroupsFrequency;
	}
	
	public void setDomainGroupsFrequency(String agentDomainGroupsFrequency) {
		this.agentDomainGroupsFrequency = agentDomainGroupsFrequency;
	}
	
	public int getDomainGroupsHours() {
		return agentDomainGroupsHours;
	}
	
	public void setDomainGroupsHours(int agentDomainGroupsHours) {
		this.agentDomainGroupsHours = agentDomainGroupsHours;
	}
	
	public int getDomainGroupsMinutes() {
		return agentDomainGroupsMinutes;
	}

	public void setDomainGroupsMinutes(int agentDomainGroupsMinutes) {
		this.agentDomainGroupsMinutes = agentDomainGroupsMinutes;
	}

	/**
	 * Sets the flag that getWelRuleEnable reads; the parameter is named winEvnt.
	 */
	public void setWelRuleEnable(boolean winEvnt) {
		this.welRuleEnable = winEvnt;
	}

	/**
	 * Sets domainGroupsEnable; the parameter name groups differs from the field.
	 */
	public void setDomainGroupsEnable(boolean groups) {
		this.domainGroupsEnable = groups;
	}
	
	public int getRemoteFALevel() {
		return remoteFALevel;
	}

	public void setRemoteFALevel(int remoteFALevel) {
		this.remoteFALevel = remoteFALevel;
	}

	public boolean getRemoteOwnnerEnable() {
		return remoteOwnnerEnable;
	}

	public void setRemoteOwnnerEnable(boolean remoteOwnnerEnable) {
		this.remoteOwnnerEnable = remoteOwnnerEnable;
	}

	public String getBackupExecDateFormat() {
		return backupExecDateFormat;
	}

	public void setBackupExecDateFormat(String backupExecDateFormat) {
		this.backupExecDateFormat = backupExecDateFormat;
	}

	public String getArcServeDateFormat() {
		return arcServeDateFormat;
	}

	public void setArcServeDateFormat(String arcServeDateFormat) {
		this.arcServeDateFormat = arcServeDateFormat;
	}

	public String getAcslsDateTimeFormat() {
		return acslsDateTimeFormat;
	}

	public void setAcslsDateTimeFormat(String acslsDateTimeFormat) {
		this.acslsDateTimeFormat = acslsDateTimeFormat;
	}

	/**
	 * Held as a string, not a number, so the caller parses it; it starts null.
	 */
	public String getAcslsHrsToGoBack() {
		return acslsHrsToGoBack;
	}

	public void setAcslsHrsToGoBack(String acslsHrsToGoBack) {
		this.acslsHrsToGoBack = acslsHrsToGoBack;
	}

	public String getAcslsLogPath() {
		return acslsLogPath;
	}

	public void setAcslsLogPath(String acslsLogPath) {
		this.acslsLogPath = acslsLogPath;
	}

	public boolean isAcslsEnable() {
		return acslsEnable;
	}

	public void setAcslsEnable(boolean acslsEnable) {
		this.acslsEnable = acslsEnable;
	}

	public String getLegatoDateFormat() {
		return legatoDateFormat;
	}

	public void setLegatoDateFormat(String legatoDateFormat) {
		this.legatoDateFormat = legatoDateFormat;
	}
	
	/**
	 * The main Exchange switch; the storage, public folders and stat flags are separate booleans
	 * and are not forced off when this one is false.
	 */
	public boolean isAgentExchangeEnable() {
		return agentExchangeEnable;
	}

	public void setAgentExchangeEnable(boolean agentExchangeEnable) {
		this.agentExchangeEnable = agentExchangeEnable;
	}

	public int getAgentExchangeTime() {
		return agentExchangeTime;
	}

	public void setAgentExchangeTime(int agentExchangeTime) {
		this.agentExchangeTime = agentExchangeTime;
	}

	public boolean getAgentExchangeStorage() {
		return agentExchangeStorage;
	}

	public void setAgentExchangeStorage(boolean agentExchangeStorage) {
		this.agentExchangeStorage = agentExchangeStorage;
	}

	public boolean getAgentExchangePublicFolders() {
		return agentExchangePublicFolders;
	}

	public void setAgentExchangePublicFolders(boolean agentExchangePublicFolders) {
		this.agentExchangePublicFolders = agentExchangePublicFolders;
	}

	public String getAgentVolumeMgrDir() {
		return agentVolumeMgrDir;
	}

	public void setAgentVolumeMgrDir(String agentVolumeMgrDir) {
		this.agentVolumeMgrDir = agentVolumeMgrDir;
	}

	/**
	 * Starts at 43200; stored as a long.
	 */
	public long getAgentVolumeMgrFreq() {
		return agentVolumeMgrFreq;
	}

	public void setAgentVolumeMgrFreq(long agentVolumeMgrFreq) {
		this.agentVolumeMgrFreq = agentVolumeMgrFreq;
	}

	public boolean getAgentExchangeStatEnable() {
		return agentExchangeStatEnable;
	}

	public void setAgentExchangeStatEnable(boolean agentExchangeStatEnable) {
		this.agentExchangeStatEnable = agentExchangeStatEnable;
	}

	/**
	 * Pairs with the hours and minutes accessors below; none of the three is checked against the
	 * others.
	 */
	public String getAgentExchangeScheduleFreq() {
		return agentExchangeScheduleFreq;
	}

	public void setAgentExchangeScheduleFreq(String agentExchangeScheduleFreq) {
		this.agentExchangeScheduleFreq = agentExchangeScheduleFreq;
	}
	
	public int getAgentExchangeScheduleHours() {
		return agentExchangeScheduleHours;
	}
	
	public void setAgentExchangeScheduleHours(int agentExchangeScheduleHours) {
		this.agentExchangeScheduleHours = agentExchangeScheduleHours;
	}
	
	public int getAgentExchangeScheduleMinutes() {
		return agentExchangeScheduleMinutes;
	}

	public void setAgentExchangeScheduleMinutes(int agentExchangeScheduleMinutes) {
		this.agentExchangeScheduleMinutes = agentExchangeScheduleMinutes;
	}

	public String getBackupExpressHostname() {
		return backupExpressHostname;
	}

	public void setBackupExpressHostname(String backupExpressHostname) {
		this.backupExpressHostname = backupExpressHostname;
	}

	/**
	 * Starts false; uses the is prefix.
	 */
	public boolean isTsmGetManual() {
		return tsmGetManual;
	}

	public void setTsmGetManual(boolean tsmGetManual) {
		this.tsmGetManual = tsmGetManual;
	}

	/**
	 * Returns "Failed" unless a setter replaced it.
	 */
	public String getTsmTerminatedFlag() {
		return tsmTerminatedFlag;
	}

	public void setTsmTerminatedFlag(String tsmTerminatedFlag) {
		this.tsmTerminatedFlag = tsmTerminatedFlag;
	}

	public String getTsmServername() {
		return tsmServername;
	}

	public void setTsmServername(String tsmServername) {
		this.tsmServername = tsmServername;
	}

	public String getTsmDeviceId() {
		return tsmDeviceId;
	}

	public void setTsmDeviceId(String tsmDeviceId) {
		this.tsmDeviceId = tsmDeviceId;
	}

	public long getTsmMediaFreq() {
		return tsmMediaFreq;
	}

	public void setTsmMediaFreq(long tsmMediaFreq) {
		this.tsmMediaFreq = tsmMediaFreq;
	}
	
	public long getTsmBuActivityFreq() {
		return tsmBuActivityFreq;
	}

	public void setTsmBuActivityFreq(long tsmBuActivityFreq) {
		this.tsmBuActivityFreq = tsmBuActivityFreq;
	}

	public String getTsmInstanceType() {
		return tsmInstanceType;
	}

	public void setTsmInstanceType(String tsmInstanceType) {
		this.tsmInstanceType = tsmInstanceType;
	}
	
	/**
	 * Same lazy pattern as addEMCInputs: the list is created on first use, and each call appends
	 * one entry at the next position, which is the index getTSMList later reads.
	 */
	public void addTSMInputs(TSMInputs tsm)
	{
		if(this.tsmList == null)
		{
			this.tsmList = new ArrayList();
		}
		this.tsmList.add(tsm);
	}
	
	/**
	 * Returns the live TSM list, or null if none was added or set.
	 */
	public List getTSMInputs()
	{
		return tsmList;
	}
	
	/**
	 * The argument is used as a zero-based position in the list, not compared with any field of an
	 * entry. After addTSMInputs(a) then addTSMInputs(b), getTSMList(1) returns b, while
	 * getTSMList(2) throws IndexOutOfBoundsException. With no list, any argument, even a negative
	 * one, returns null.
	 */
	public TSMInputs getTSMList(int deviceId) {
		TSMInputs tsm = null; 
		if(tsmList != null) {
			// The cast throws ClassCastException if setTSMList supplied a list holding something
			// other than TSMInputs at that position.
			tsm = (TSMInputs)tsmList.get(deviceId);
			return tsm;
		}	
		return tsm;
	}

	/**
	 * Replaces the list with the caller's reference; getTSMList and addTSMInputs then work on that
	 * list.
	 */
	public void setTSMList(List tsmList) {
		this.tsmList = tsmList;
	}
}
