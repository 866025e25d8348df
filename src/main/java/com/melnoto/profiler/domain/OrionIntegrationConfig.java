package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the orion_integration_config table: how to reach the Orion server this server is
 * integrated with (host name or SWIS URL, login and the login's encrypted password).
 */
public class OrionIntegrationConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orionHostnameOrSwisUrl;
	private String orionLoginName;
	private String orionPassword;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getOrionHostnameOrSwisUrl() { return orionHostnameOrSwisUrl; }
	public void setOrionHostnameOrSwisUrl(String orionHostnameOrSwisUrl) { this.orionHostnameOrSwisUrl = orionHostnameOrSwisUrl; }
	public String getOrionLoginName() { return orionLoginName; }
	public void setOrionLoginName(String orionLoginName) { this.orionLoginName = orionLoginName; }
	public String getOrionPassword() { return orionPassword; }
	public void setOrionPassword(String orionPassword) { this.orionPassword = orionPassword; }
}
