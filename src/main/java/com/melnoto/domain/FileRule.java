/*
 * Holds one file rule: an id and name, a file count with a limit type, minimum size and age, and
 * lists of file types and owners. As a SelectTagOption it gives its name as the option text and
 * its id as the value. Equality and hashing use the id alone. Each constructor fills a different
 * subset, and fields not passed keep Java defaults: the first leaves both lists null, the second
 * ruleId 0, and the third ruleName null.
 */
package com.melnoto.domain;

import com.melnoto.tags.SelectTagOption;

import java.util.List;

/**
 * This class creates an object which represents a file rule
 */ 
public class FileRule implements SelectTagOption
{
	private String	 ruleName;
	private String 	 limitType;
	private int		 fileCount;
	private int		 ruleId;
	private long    minSize;
	private long    minAge;
	/**
	 * Both lists are stored as the caller passes them, so later changes to those lists show
	 * through this rule.
	 */
	private List	 fileTypes;
	private List	 fileOwners;


	/**
	 * Constructor
	 */

	public FileRule( int ruleId, String name, int fileCount, String limitType, long minSize, long minAge )
	{
		this.ruleId 		= ruleId;
		this.ruleName 		= name;
		this.fileCount 		= fileCount;
		this.limitType 		= limitType;
		this.minSize 		= minSize;
		this.minAge 		= minAge;
	}

	public FileRule( String name, int fileCount, String limitType, long minSize, long minAge,
	                    List fileTypes, List fileOwners )
	{
		this.ruleName 		= name;
		this.limitType 		= limitType;
		this.fileCount 		= fileCount;
		this.minSize 		= minSize;
		this.minAge 		= minAge;
		this.fileTypes 		= fileTypes;
		this.fileOwners 	= fileOwners;
	}

	public FileRule( int ruleId, int fileCount, String limitType, long minSize, long minAge, 
	                    List fileTypes, List fileOwners )
	{
		this.ruleId 		= ruleId;
		this.limitType 		= limitType;
		this.fileCount 		= fileCount;
		this.minSize 		= minSize;
		this.minAge 		= minAge;
		this.fileTypes 		= fileTypes;
		this.fileOwners 	= fileOwners;
	}

	public int getFileCount()
	{
		return fileCount;
	}

	public void setFileCount( int fileCount )
	{
		this.fileCount = fileCount;
	}

	public String getLimitType()
	{
		return limitType;
	}

	public void setLimitType( String limitType )
	{
		this.limitType = limitType;
	}

	public long getMinAge()
	{
		return minAge;
	}

	public void setMinAge( long age )
	{
		minAge = age;
	}

	public long getMinSize()
	{
		return minSize;
	}

	public void setMinSize( long size )
	{
		minSize = size;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	public void setRuleName( String name )
	{
		ruleName = name;
	}

	public List getFileTypes()
	{
		return fileTypes;
	}

	public void setFileTypes( List fileTypes )
	{
		this.fileTypes = fileTypes;
	}

	public List getFileOwners()
	{
		return fileOwners;
	}

	public void setFileOwners( List fileOwners )
	{
		this.fileOwners = fileOwners;
	}

	public int getRuleId()
	{
		return ruleId;
	}

	public void setRuleId( int ruleId )
	{
		this.ruleId = ruleId;
	}


	/* Implements SelectTagOption
	 * @see com.melnoto.tags.SelectTagOption#getOption()
	 */

	@Override
	public String getOption()
	{
		// Null for a rule built with the third constructor, which sets no name.
		return ruleName;
	}


	/* Implements SelectTagOption
	 * @see com.melnoto.tags.SelectTagOption#getValue()
	 */

	@Override
	public String getValue()
	{
		// E.g. ruleId 7 gives "7"; rules from the second constructor all give "0".
		return ruleId + "";
	}

	@Override
	public boolean equals( Object object )
	{
		// Only ruleId is compared, so rules with different names but the same id are equal; a
		// non-FileRule argument throws ClassCastException and null throws NullPointerException.
		FileRule ruleB = (FileRule) object;

		if(( ruleB.getRuleId()) == this.ruleId )
			return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		// Returns the id itself, which matches equals comparing only ruleId.
		return ruleId;
	}
}
