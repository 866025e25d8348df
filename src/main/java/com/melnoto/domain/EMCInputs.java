/*
 * Holds the inputs for an EMC collection setup identified by symId. These are a config schedule
 * (frequency, optional day of week, hour and minute), a performance collection flag and interval,
 * and connection settings. Fields that a constructor leaves unset keep their defaults: Daily
 * frequency, hour and minute 0, perfFreq 600 and performance collection off. The two long
 * constructors differ only in whether configDayOfWeek is set.
 */
package com.melnoto.domain;

import java.util.List;

/**
 * <p> 
 *  bean class. 
 * </p>
 */

public class EMCInputs 
{

	/**
	 * Package-private fields can be read and written directly by classes in com.melnoto.domain,
	 * which bypasses the setters.
	 */
	String symId;
 	 /**
 	  * Only the one-argument constructor keeps this Daily default; both long constructors
 	  * overwrite it with the freq they are given.
 	  */
 	 String configFreq = "Daily";
 	 String configDayOfWeek;
	 int configHourOfDay = 0;
	 int configMinOfDay = 0;
	 long perfFreq = 600L;
	 boolean collectPerfFlag = false;
	 String emcConnectionType;
	 List emcRemoteParams;
	 String emcSymApiType;
	 String emcType;
	
	/**
	 * Sets only symId; every other field keeps its default, and the day of week and connection
	 * fields stay null.
	 */
	public EMCInputs(String symId)
	{
		this.symId = symId;
	}
	
	/**
	 * Leaves configDayOfWeek null.
	 */
	public EMCInputs(String symId, int hr, int min, String freq, boolean perfFlag, long perfFreq, String connectionType, List remoteParams, String symApiType, String emcType)
	{
		this.symId = symId;
		configHourOfDay = hr;
		configMinOfDay = min;
		configFreq = freq;
		collectPerfFlag = perfFlag;
		this.perfFreq = perfFreq;
		this.emcConnectionType=connectionType;
		// The remote parameter list is stored as given, so this object and the caller share one
		// list.
		this.emcRemoteParams =remoteParams;
		this.emcSymApiType=symApiType;
		this.emcType=emcType;
	}
    
	
	public EMCInputs(String symId, int hr, int min, String freq,String dayOfWeek, boolean perfFlag, long perfFreq, String connectionType, List remoteParams, String symApiType, String emcType)
	{
		this.symId = symId;
		configHourOfDay = hr;
		configMinOfDay = min;
		configFreq = freq;
		configDayOfWeek =  dayOfWeek;
		collectPerfFlag = perfFlag;
		this.perfFreq = perfFreq;
		this.emcConnectionType=connectionType;
		this.emcRemoteParams =remoteParams;
		this.emcSymApiType=symApiType;
		this.emcType=emcType;
	}
	
	@Override
	public String toString()
	{
	// Names and values are joined with no separator, e.g.
	// "symId=S1configFreq=DailyconfigHourOfDay=0configMinOfDay=0perfFreq=600". The day of week,
	// flag and connection fields are left out.
	return "symId="+symId+"configFreq="+configFreq+"configHourOfDay=" +
	configHourOfDay + "configMinOfDay=" + configMinOfDay + "perfFreq=" + perfFreq;
	}
	public boolean getCollectPerfFlag() {
		return collectPerfFlag;
	}
	public void setCollectPerfFlag(boolean collectPerfFlag) {
		this.collectPerfFlag = collectPerfFlag;
	}
	public String getConfigFreq() {
		return configFreq;
	}
	public void setConfigFreq(String configFreq) {
		this.configFreq = configFreq;
	}
	public int getConfigHourOfDay() {
		return configHourOfDay;
	}
	public void setConfigHourOfDay(int configHourOfDay) {
		this.configHourOfDay = configHourOfDay;
	}
	public int getConfigMinOfDay() {
		return configMinOfDay;
	}
	public void setConfigMinOfDay(int configMinOfDay) {
		this.configMinOfDay = configMinOfDay;
	}
	
	public long getPerfFreq() {
		return perfFreq;
	}
	public void setPerfFreq(long perfFreq) {
		this.perfFreq = perfFreq;
	}
	
	public String getSymId() {
		return symId;
	}
	public void setSymId(String symId) {
		this.symId = symId;
	}

	public String getConfigDayOfWeek() {
		return configDayOfWeek;
	}

	public void setConfigDayOfWeek(String configDayOfWeek) {
		this.configDayOfWeek = configDayOfWeek;
	}

	public String getEmcConnectionType() {
		return emcConnectionType;
	}

	public void setEmcConnectionType(String emcConnectionType) {
		this.emcConnectionType = emcConnectionType;
	}

	public List getEmcRemoteParams() {
		return emcRemoteParams;
	}

	public void setEmcRemoteParams(List emcRemoteParams) {
		this.emcRemoteParams = emcRemoteParams;
	}

	public String getEmcSymApiType() {
		return emcSymApiType;
	}

	public void setEmcSymApiType(String emcSymApiType) {
		this.emcSymApiType = emcSymApiType;
	}

	public String getEmcType() {
		return emcType;
	}

	public void setEmcType(String emcType) {
		this.emcType = emcType;
	}
	
}
