package com.melnoto.domain.backup;

import com.melnoto.domain.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A backup policy: name, active flag, its clients and its schedules by name. Backup products
 * subclass it (NetbackupPolicy).
 */
public abstract class Policy {

	private Integer id;
	private String name;
	private Integer active;
	private Collection clients = new ArrayList();
	private Map schedules = new LinkedHashMap();
	private Device device;

	/** Null until the policy is stored. */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public Collection getClients() {
		return clients;
	}

	public Device getDevice() {
		return device;
	}

	/** The backup server that runs the policy. */
	public void setDevice(Device device) {
		this.device = device;
	}

	public void addClient(Client client) {
		clients.add(client);
	}

	public void removeClients() {
		clients.clear();
	}

	public Map getSchedules() {
		return schedules;
	}

	public Schedule getSchedule(String scheduleName) {
		return (Schedule) schedules.get(scheduleName);
	}

	public void addSchedule(Schedule schedule) {
		schedules.put(schedule.getName(), schedule);
	}

	/** Removes the schedule with the same name as the given one. */
	public void removeSchedule(Schedule schedule) {
		schedules.remove(schedule.getName());
	}
}
