package com.melnoto.model;

/**
 * A storage array known by its serial number and the identifier its provider gives it; the two
 * together (serialNumber + identifier) name it uniquely.
 */
public class StorageArray {

	private String serialNumber;

	private String identifier;

	private String name;

	public StorageArray(String serialNumber, String identifier, String name) {
		this.serialNumber = serialNumber;
		this.identifier = identifier;
		this.name = name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	/** The serial number followed by the identifier. */
	public String getKey() {
		return serialNumber + identifier;
	}
}
