package com.melnoto.domain.backup;

import java.util.Collection;

/**
 * Storage of backup policies, their schedules and clients, and the audit of missed schedules.
 */
public interface PolicyStore {

	/**
	 * The policies (all, or only the active ones) with their clients and schedules, in the given
	 * order clause over alias bp (e.g. " ORDER BY bp.name ASC").
	 */
	Collection selectPolicies(boolean activeOnly, String orderClause);

	/**
	 * The policy of the given id, or null.
	 */
	Policy findPolicy(int policyId);

	/**
	 * The backup clients known from the backup servers.
	 */
	Collection selectAvailableClients();

	/**
	 * The MissedSchedules of the active policies between startTime and endTime (ms), sorted by the
	 * given field (bc.name: client name, bp.name: policy name, bs.name: schedule name) and direction.
	 */
	Collection selectMissedSchedules(long startTime, long endTime, String sortField, String sortDirection);

	void insertPolicy(Policy policy);

	void updatePolicy(Policy policy);

	void deletePolicy(int policyId);
}
