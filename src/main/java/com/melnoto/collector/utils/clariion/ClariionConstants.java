package com.melnoto.collector.utils.clariion;

/**
 * Define constants used in this project
 * 
 * 
 */
public class ClariionConstants
{
	/**
	 * Fully qualified names for reflective lookup; they must match the real package and class
	 * names exactly.
	 */
	public final static String CLARIION_CONFIGPARSER_CLASS_NAME = 
		"com.melnoto.collector.controller.emc.clariion.ClariionConfigMainParser";

	public final static String CLARIION_ARRAY_CLASS_NAME = 
		"com.melnoto.collector.utils.clariion.ClariionArray";

	public final static String CLARIION_PORT_CLASS_NAME = 
		"com.melnoto.collector.utils.clariion.ClariionPort";

	public final static String CLARIION_SP_CLASS_NAME = 
		"com.melnoto.collector.utils.clariion.ClariionStorageProcessor";
}
