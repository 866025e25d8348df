package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * A notification subscription of a user: which subscribers get the events of which devices or
 * device groups.
 */
public class Subscriptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private SubscriptionsId id = new SubscriptionsId();

	public SubscriptionsId getId() { return id; }
	public void setId(SubscriptionsId id) { this.id = id; }
}
