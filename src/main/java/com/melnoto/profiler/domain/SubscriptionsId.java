package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Key of a subscription: its id and the user it belongs to.
 */
public class SubscriptionsId implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subscriptionId;
	private int userId;

	public int getSubscriptionId() { return subscriptionId; }
	public void setSubscriptionId(int subscriptionId) { this.subscriptionId = subscriptionId; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
}
