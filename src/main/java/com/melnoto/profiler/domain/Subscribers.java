package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the subscribers table: a recipient of a user's notifications and the output type
 * it gets them in.
 */
public class Subscribers implements Serializable {

	private static final long serialVersionUID = 1L;

	private SubscribersId id = new SubscribersId();
	private int userId;
	private int outputId;

	public SubscribersId getId() { return id; }
	public void setId(SubscribersId id) { this.id = id; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public int getOutputId() { return outputId; }
	public void setOutputId(int outputId) { this.outputId = outputId; }
}
