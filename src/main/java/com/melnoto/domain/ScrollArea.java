/*
 * Holds the display settings of one scroll area, meaning its id, the AbsTable that supplies the
 * cells, size, padding, CSS classes and feature flags, all as public fields set after
 * construction.
 */
package com.melnoto.domain;

public class ScrollArea {
	public String scrollAreaID = null;
	public AbsTable absTable = null;
	public int height = 0;
	public boolean bSortColumns = true;
	public boolean bShowPageNav = true;
	public boolean bShowSearchBox = true;
	public boolean bGotoPageNumber = true;
	public int cellpadding = 2;
	public int width = 572;
	public String frameClass;
	public String headerClass;
	public String tableDataClass;
	public boolean bConvertTime = false;  
	
	public ScrollArea(String id, AbsTable table) {
		scrollAreaID = id;
		absTable = table;
	}
}
