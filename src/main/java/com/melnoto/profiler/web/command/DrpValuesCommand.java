/*
 * Holds a single list, drpValuesList, which is stored and returned through a getter and setter.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class DrpValuesCommand {

    List drpValuesList;

    public List getDrpValuesList() {
        return this.drpValuesList;
    }

    public void setDrpValuesList(List drpValuesList) {
        this.drpValuesList = drpValuesList;
    }

}  // End class DrpValuesCommand
