/*
 * Declares a SQL statement assembled from DDLElement pieces that can be added, removed and
 * rendered as DDL text.
 */
package com.melnoto.dataaccess;

public interface NetspursDDLStatement extends NetspursSQLStatement
{
    public void addDDLElement(DDLElement element);

    public void removeDDLElement(DDLElement element);

    public String getDDLStatement();

}
