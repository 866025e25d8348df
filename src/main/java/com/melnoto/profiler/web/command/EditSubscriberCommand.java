/*
 * Carries the state of a subscriber-editing form: a list of output types, a user id string, a
 * selected subscriber and user, a security User, a second Subscribers value (oldSub) and an error
 * text. Every property is a plain field with a getter and a setter that store and return the
 * reference as given. There are no checks or defaults, so each property stays null until it is
 * set.
 */
package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.Subscribers;
import com.melnoto.profiler.domain.User;

import java.util.List;

public class EditSubscriberCommand {

	private List allOutputTypes;
	private String userId;
	private Subscribers selectedSubscriber;
	private User selectedUser;

	public List getAllOutputTypes() {
		return allOutputTypes;
	}

	public void setAllOutputTypes(List allOutputTypes) {
		this.allOutputTypes = allOutputTypes;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Subscribers getSelectedSubscriber() {
		return selectedSubscriber;
	}

	public void setSelectedSubscriber(Subscribers selectedSubscriber) {
		this.selectedSubscriber = selectedSubscriber;
	}

	public User getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(User selectedUser) {
		this.selectedUser = selectedUser;
	}

	/**
	 * Fully qualified because com.melnoto.profiler.domain.User is already imported under the
	 * simple name User for selectedUser.
	 */
	private com.melnoto.security.User user;
	private Subscribers oldSub;
	private String errorSub;
	
	
	public com.melnoto.security.User getUser() {
		return user;
	}

	public void setUser(com.melnoto.security.User user) {
		this.user = user;
	}

	public Subscribers getOldSub() {
		return oldSub;
	}

	public void setOldSub(Subscribers oldSub) {
		this.oldSub = oldSub;
	}

	public String getErrorSub() {
		return errorSub;
	}

	public void setErrorSub(String errorSub) {
		this.errorSub = errorSub;
	}
}
