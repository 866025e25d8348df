package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Key of a subscriber (an e-mail recipient of a user): its id, name and e-mail address.
 */
public class SubscribersId implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subscriberId;
	private String subscriberName;
	private String emailAddress;

	public int getSubscriberId() { return subscriberId; }
	public void setSubscriberId(int subscriberId) { this.subscriberId = subscriberId; }
	public String getSubscriberName() { return subscriberName; }
	public void setSubscriberName(String subscriberName) { this.subscriberName = subscriberName; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
}
