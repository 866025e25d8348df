package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.Subscriptions;
import com.melnoto.security.User;

import java.util.List;
import java.util.Map;

/**
 * Two different User types appear here. The plain name User means com.melnoto.security.User, so
 * the domain User must stay fully qualified. Maps and lists are raw and start null.
 */
public class SubscriptionsCommand {

	private User user;

	/**
	 * The explicit null gives the same value as the default for a field.
	 */
	private String notificationType = null;

	private List allDeviceGroups;
	
	private List allDevices;
	
	/**
	 * This is fully qualified because the simple name User already refers to the imported security
	 * User. Importing both types would not compile.
	 */
	private com.melnoto.profiler.domain.User currentUser;
	
	/**
	 * This is the same explicit null as the default. The id is text here, while userId below is an
	 * int.
	 */
	private String subscriptionId = null;
	
	private List subscriptions;
	
	/**
	 * device and groups are raw maps, so their keys and values are not checked and readers must
	 * cast.
	 */
	private Map device;
	
	private Map groups;
	
	private Map outputTypeStr;
	
	private List allSubscribers;
	
	/**
	 * outputTypeStrSel is a separate map from outputTypeStr. Nothing here derives one from the
	 * other.
	 */
	private Map outputTypeStrSel;
	
	private List selectedSubscribers;
	
	private Subscriptions subscription;
	
	/**
	 * This array and selectedSubscribers are separate fields. Setting one leaves the other
	 * unchanged.
	 */
	private String[] selSubscriber;
	
	/**
	 * This is a primitive, so it reads 0 until set. A 0 cannot be told apart from no user.
	 */
	private int userId;
	
	/**
	 * This is null until set, so readers must treat null as no error.
	 */
	private String errorSubscrip;
	

	/**
	 * @return  the user
	 * @uml.property  name="user"
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @param user  the user to set
	 * @uml.property  name="user"
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @return  the notificationType
	 * @uml.property  name="notificationType"
	 */
	public String getNotificationType() {
		return notificationType;
	}

	/**
	 * @param notificationType  the notificationType to set
	 * @uml.property  name="notificationType"
	 */
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * @return  the allDeviceGroups
	 * @uml.property  name="allDeviceGroups"
	 */
	public List getAllDeviceGroups() {
		return allDeviceGroups;
	}

	/**
	 * @param allDeviceGroups  the allDeviceGroups to set
	 * @uml.property  name="allDeviceGroups"
	 */
	public void setAllDeviceGroups(List allDeviceGroups) {
		this.allDeviceGroups = allDeviceGroups;
	}

	/**
	 * @return  the allDevices
	 * @uml.property  name="allDevices"
	 */
	public List getAllDevices() {
		return allDevices;
	}

	/**
	 * @param allDevices  the allDevices to set
	 * @uml.property  name="allDevices"
	 */
	public void setAllDevices(List allDevices) {
		this.allDevices = allDevices;
	}

	/**
	 * @return  the currentUser
	 * @uml.property  name="currentUser"
	 */
	public com.melnoto.profiler.domain.User getCurrentUser() {
		return currentUser;
	}

	/**
	 * @param currentUser  the currentUser to set
	 * @uml.property  name="currentUser"
	 */
	public void setCurrentUser(com.melnoto.profiler.domain.User currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * @return  the subscriptionId
	 * @uml.property  name="subscriptionId"
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * @param subscriptionId  the subscriptionId to set
	 * @uml.property  name="subscriptionId"
	 */
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * @return  the subscriptions
	 * @uml.property  name="subscriptions"
	 */
	public List getSubscriptions() {
		return subscriptions;
	}

	/**
	 * @param subscriptions  the subscriptions to set
	 * @uml.property  name="subscriptions"
	 */
	public void setSubscriptions(List subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * @return  the device
	 * @uml.property  name="device"
	 */
	public Map getDevice() {
		return device;
	}

	/**
	 * @param device  the device to set
	 * @uml.property  name="device"
	 */
	public void setDevice(Map device) {
		this.device = device;
	}

	/**
	 * @return  the groups
	 * @uml.property  name="groups"
	 */
	public Map getGroups() {
		return groups;
	}

	/**
	 * @param groups  the groups to set
	 * @uml.property  name="groups"
	 */
	public void setGroups(Map groups) {
		this.groups = groups;
	}

	/**
	 * @return  the allSubscribers
	 * @uml.property  name="allSubscribers"
	 */
	public List getAllSubscribers() {
		return allSubscribers;
	}

	/**
	 * @param allSubscribers  the allSubscribers to set
	 * @uml.property  name="allSubscribers"
	 */
	public void setAllSubscribers(List allSubscribers) {
		this.allSubscribers = allSubscribers;
	}

	/**
	 * @return  the selectedSubscribers
	 * @uml.property  name="selectedSubscribers"
	 */
	public List getSelectedSubscribers() {
		return selectedSubscribers;
	}

	/**
	 * @param selectedSubscribers  the selectedSubscribers to set
	 * @uml.property  name="selectedSubscribers"
	 */
	public void setSelectedSubscribers(List selectedSubscribers) {
		this.selectedSubscribers = selectedSubscribers;
	}

	/**
	 * @return  the subscription
	 * @uml.property  name="subscription"
	 */
	public Subscriptions getSubscription() {
		return subscription;
	}

	/**
	 * @param subscription  the subscription to set
	 * @uml.property  name="subscription"
	 */
	public void setSubscription(Subscriptions subscription) {
		this.subscription = subscription;
	}

	/**
	 * @return  the selSubscriber
	 * @uml.property  name="selSubscriber"
	 */
	public String[] getSelSubscriber() {
		// Returns the stored array itself, not a clone. Writes to its elements change this
		// command.
		return selSubscriber;
	}

	/**
	 * @param selSubscriber  the selSubscriber to set
	 * @uml.property  name="selSubscriber"
	 */
	public void setSelSubscriber(String[] selSubscriber) {
		// Stores the caller's array without copying it. Later changes the caller makes to that
		// array show up here.
		this.selSubscriber = selSubscriber;
	}

	/**
	 * @return  the outputTypeStr
	 * @uml.property  name="outputTypeStr"
	 */
	public Map getOutputTypeStr() {
		return outputTypeStr;
	}

	/**
	 * @param outputTypeStr  the outputTypeStr to set
	 * @uml.property  name="outputTypeStr"
	 */
	public void setOutputTypeStr(Map outputTypeStr) {
		this.outputTypeStr = outputTypeStr;
	}

	/**
	 * @return  the outputTypeStrSel
	 * @uml.property  name="outputTypeStrSel"
	 */
	public Map getOutputTypeStrSel() {
		return outputTypeStrSel;
	}

	/**
	 * @param outputTypeStrSel  the outputTypeStrSel to set
	 * @uml.property  name="outputTypeStrSel"
	 */
	public void setOutputTypeStrSel(Map outputTypeStrSel) {
		this.outputTypeStrSel = outputTypeStrSel;
	}

	/**
	 * @return  the userId
	 * @uml.property  name="userId"
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId  the userId to set
	 * @uml.property  name="userId"
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return  the errorSubscrip
	 * @uml.property  name="errorSubscrip"
	 */
	public String getErrorSubscrip() {
		return errorSubscrip;
	}

	/**
	 * @param errorSubscrip  the errorSubscrip to set
	 * @uml.property  name="errorSubscrip"
	 */
	public void setErrorSubscrip(String errorSubscrip) {
		this.errorSubscrip = errorSubscrip;
	}
	
}
