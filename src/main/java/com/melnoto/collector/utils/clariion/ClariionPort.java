package com.melnoto.collector.utils.clariion;

import java.util.Map;

/**
 * This class represents a Clariion port. Its properties are populated
 * by ClariionConfigMainParser
 *
 *
 */
public class ClariionPort {
	private String uid;
	private String link_status;
	private String port_status;
	private String switch_uid;
	private String sp_ident;
	private int switch_present;
	private long port;
	private long sp_source_id;


	/**
	 * Keys must equal this class's declared field names, because the insert builder resolves their
	 * types by reflection here. port and sp_source_id are long, so a negative value throws when
	 * the statement is built; switch_present is an int and is not checked.
	 */
	public void getDBInsertFields(Map insertFields){
		insertFields.put("port", new Long(port));
		insertFields.put("uid", uid);
		insertFields.put("link_status", link_status);
		insertFields.put("port_status", port_status);
		insertFields.put("switch_uid", switch_uid);
		insertFields.put("sp_source_id", new Long(sp_source_id));
		insertFields.put("switch_present", new Integer(switch_present));
		insertFields.put("sp_ident", sp_ident);
	}

	public long getPort() {
		return port;
	}

	public void setPort(long port) {
		this.port = port;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLink_status() {
		return link_status;
	}

	public void setLink_status(String link_status) {
		this.link_status = link_status;
	}

	public String getPort_status() {
		return port_status;
	}

	public void setPort_status(String port_status) {
		this.port_status = port_status;
	}

	public String getSwitch_uid() {
		return switch_uid;
	}

	public void setSwitch_uid(String switch_uid) {
		this.switch_uid = switch_uid;
	}

	public long getSp_source_id() {
		return sp_source_id;
	}

	public void setSp_source_id(long sp_source_id) {
		this.sp_source_id = sp_source_id;
	}

	public int getSwitch_present() {
		return switch_present;
	}

	public void setSwitch_present(int switch_present) {
		this.switch_present = switch_present;
	}

	public String getSp_ident() {
		return sp_ident;
	}

	public void setSp_ident(String sp_ident) {
		this.sp_ident = sp_ident;
	}


}
