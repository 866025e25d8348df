/*
 * Builds one column-definition fragment of DDL text: a name, an SQL type name and any number of
 * modifier words, joined by getDDLCode.
 */
package com.melnoto.dataaccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DDLElement
{
    private String name;
    private String type;
    private List modifiers;

    public DDLElement()
    {
    }

    public void setName(String name)
    {
	this.name = name;
    }

    public void setType(String sqlTypeName)
    {
	this.type = sqlTypeName;
    }

    public String getName()
    {
	return name;
    }

    public String getType()
    {
	return type;
    }

    public void addModifier(String modifier)
    {
	// The modifier list is created on the first add, so getModifiers returns null until a modifier
	// has been added.
	if (modifiers == null)
	{
	    modifiers = new ArrayList();
	}
	modifiers.add(modifier);
    }

    public List getModifiers()
    {
	return modifiers;
    }

    /**
     * With name "id", type "INTEGER" and modifier "NOT NULL" this returns "id INTEGER NOT NULL "
     * with a trailing space, and an unset name or type appears as "null".
     */
    public String getDDLCode()
    {
	StringBuffer code = new StringBuffer();

	code.append(this.name + " ");
	code.append(this.type + " ");

	Iterator mods;
	if (modifiers != null)
	{
	    mods = modifiers.iterator();
	    while (mods.hasNext())
	    {
		String modifier = (String) mods.next();
		code.append(modifier + " ");
	    }
	}
	return code.toString();
    }
}
