package com.melnoto.snmp.traps;

/**
 * Constants of the trap (event) handling.
 */
public interface TrapConstants {

	/** Enterprise OID of the traps the server itself sends. */
	public static final String TRAP_ENTERPRISE_OID = "1.3.6.1.4.1.10089.5";

	/** Choices of how an edited event definition is stored. */
	public static final int OVERRIDE_DEFAULT_TRAP_DEFINITION = 0;
	public static final int OVERRIDE_TRAP_DEFINITION_BASED_ON_RULEID = 1;
}
