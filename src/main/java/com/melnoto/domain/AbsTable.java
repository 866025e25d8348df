/*
 * Declares a table model that is read and driven by row and column index. Callers ask for its
 * size, column names, widths and alignment, cell text, images, alt text and links. They also
 * announce the block of rows they will request, sort by a column or by a sort-order string, set a
 * search string, read the current sort columns and directions, and ask for the status or the next
 * match.
 */
package com.melnoto.domain;

public interface AbsTable {

  public int getNumRows();

  public int getNumCols();

  public String getColName(int col);

  public int getColByName(String column);

  public int getColWidth(int col);

  public String getColAlign(int col);

  public String getRowData(int row);

  public String getValue(int row, int col);

  public String getCellImage(int row, int col);

  public String getAltText(int row, int col);

  public String getCellLink(int row, int col);

  public void notifyRequestRows(int topRow, int numOfRows);

  public void sortByColumn(int col);

  public void sortByColumn(int col, String st);

  public void setSearchString(String st);

  public int getSortCol(int which);

  public int getSortDirection(int which);

  public void setSortOrder(String st);

  public String getStatus();

  public int findNext();
}
