/*
 * Mutable holder for one local path assignment: a device id, name, base path, level and selected
 * flag, set by the constructor and changed through final accessors that subclasses cannot
 * override.
 */
package com.melnoto.localpaths;

public class LocalPathAssignment 
{
  /**
   * With m_Name this forms the key updateLocalPathAssignments matches rows on; only m_Level and
   * m_Selected are written back there, and m_BasePath is never stored.
   */
  private int m_DeviceID;
  private String m_Name;
  private String m_BasePath;
  private int m_Level;
  private boolean m_Selected;

  public LocalPathAssignment(int deviceID, String name, String basePath, int level, boolean selected) 
  {
    m_DeviceID = deviceID;
    m_Name = name;
    m_BasePath = basePath;
    m_Level = level;
    m_Selected = selected;
  }

  public final int getDeviceID() 
  {
    return m_DeviceID;
  }

  public final void setDeviceID(int deviceID) 
  {
    m_DeviceID = deviceID;
  }

  public final int getLevel() 
  {
    return m_Level;
  }

  public final void setLevel(int level) 
  {
    m_Level = level;
  }

  public final boolean isSelected() 
  {
    return m_Selected;
  }

  public final void setSelected(boolean selected) 
  {
    m_Selected = selected;
  }

  public final String getName() 
  {
    return m_Name;
  }

  public final void setName(String name) 
  {
    m_Name = name;
  }

  public final String getBasePath() 
  {
    return m_BasePath;
  }

  public final void setBasePath(String basePath) 
  {
    m_BasePath = basePath;
  }
}
