/*
 * Mutable holder of a service name with its initial and maximum memory settings, all kept as
 * strings exactly as given, with no parsing or unit checks.
 */
package com.melnoto.domain;

/**
 * Memory settings of a profiler service, read from its configuration file.
 */
public class ServiceConfig {

	private String serviceName;
	private String initialMemory;
	private String maxMemory;

	/**
	 * Leaves every field null until the setters run.
	 */
	public ServiceConfig() {
	}

	/**
	 * Stores the three values as given; none of them is validated.
	 */
	public ServiceConfig(String serviceName, String initialMemory, String maxMemory) {
		this.serviceName = serviceName;
		this.initialMemory = initialMemory;
		this.maxMemory = maxMemory;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInitialMemory() {
		return initialMemory;
	}

	public void setInitialMemory(String initialMemory) {
		this.initialMemory = initialMemory;
	}

	public String getMaxMemory() {
		return maxMemory;
	}

	public void setMaxMemory(String maxMemory) {
		this.maxMemory = maxMemory;
	}
}
