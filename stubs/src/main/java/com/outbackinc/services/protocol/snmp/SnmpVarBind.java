// Stands in for com.outbackinc.services.protocol.snmp.SnmpVarBind of the Outback SNMP library:
// one variable binding (OID, ASN.1 type, value) of an SNMP trap.
package com.outbackinc.services.protocol.snmp;

public class SnmpVarBind {

	private final String oid;
	private final byte type;
	private final Object value;

	public SnmpVarBind(String oid, byte type, byte[] value) {
		this.oid = oid;
		this.type = type;
		this.value = value;
	}

	public SnmpVarBind(String oid, byte type, java.math.BigInteger value) {
		this.oid = oid;
		this.type = type;
		this.value = value;
	}

	public String getOid() { return oid; }
	public byte getType() { return type; }
	public Object getValue() { return value; }
}
