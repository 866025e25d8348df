/*
 * Pairs a separate key object with three client counts for that key. The fixed serialVersionUID
 * keeps Java serialization from deriving a version from the fields.
 */
package com.melnoto.profiler.domain;

/**
 * A row of ent_bu_server_summary: client counts of a backup server for one summary period.
 */
public class EntBuServerSummary implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setId is called. The setter keeps the given key object itself, so later changes
	 * to that object show through this row.
	 */
	private EntBuServerSummaryId id;
	private int clientsSuccessful;
	private int clientsFailed;
	private int clientsMissed;

	public EntBuServerSummaryId getId() {
		return id;
	}

	public void setId(EntBuServerSummaryId id) {
		this.id = id;
	}

	public int getClientsSuccessful() {
		return clientsSuccessful;
	}

	public void setClientsSuccessful(int clientsSuccessful) {
		this.clientsSuccessful = clientsSuccessful;
	}

	public int getClientsFailed() {
		return clientsFailed;
	}

	public void setClientsFailed(int clientsFailed) {
		this.clientsFailed = clientsFailed;
	}

	public int getClientsMissed() {
		return clientsMissed;
	}

	public void setClientsMissed(int clientsMissed) {
		this.clientsMissed = clientsMissed;
	}
}
