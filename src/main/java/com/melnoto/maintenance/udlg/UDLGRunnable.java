/*
 * Wraps a single static update call on StorageLunsGroupMetaData as a Runnable, logging its start
 * and end on the "profiler" logger.
 */
package com.melnoto.maintenance.udlg;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.StorageLunsGroupMetaData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.dao.DataAccessException;

/**
 * Updates the storage volumes with the current BSSD snapshot.
 */
public class UDLGRunnable implements Runnable, DbNames {
    private static final Logger log = LoggerFactory.getLogger("profiler");
    
    public void run() {
        try {
            log.info("Started updating current snapshot of BSSD to storage volume");
            StorageLunsGroupMetaData.updateCurrentSnapshotOfBSSDToVolume();
            log.info("Updated current snapshot of BSSD to storage volume");
        } catch (IllegalArgumentException e) {
            log.error("Error while updating current snapshot of BSSD to storage volume", e);
        } catch (BeansException e) {
            log.error("Error while updating current snapshot of BSSD to storage volume", e);
        } catch (DataAccessException e) {
            log.error("Error while updating current snapshot of BSSD to storage volume", e);
        }
    }
}
