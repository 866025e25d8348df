/*
 * Holds one row of the duplicate-file detail query: the device, its host name and OS, the file
 * system, link, directory, file name, size, time and last access date. All fields are set once in
 * the constructor and only read through getters.
 */
package com.melnoto.domain.enterpriseReports;

public class DuplicateFilesTemplate {
    int deviceId;
    String os;
    String fileSystem;
    String link;
    String tlDir;
    String fileName;
    long sizeMB;
    long time;
    String hostName;
    long lastAccessDate;

    /**
     * Arguments follow the column order of the detail query's SELECT, which DuplicateFilesMetaData
     * reads by position.
     */
    public DuplicateFilesTemplate(int deviceId, String os, String fileSystem, String link, String tlDir,
                                  String fileName, long sizeMB, long time, String hostName, long lastAccessDate) {
        this.deviceId	= deviceId;
        this.os	  	= os;
        this.fileSystem	= fileSystem;
        this.link = link;
        this.tlDir  = tlDir;
        this.fileName = fileName;
        this.sizeMB   = sizeMB;
        this.time   = time;
        this.hostName = hostName;
        this.lastAccessDate = lastAccessDate;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getOS() {
        return os;
    }

    public String getFileSystem() {
        return fileSystem;
    }

    public String getLink() {
        return link;
    }

    public String getTLDir() {
        return tlDir;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSizeMB() {
        return sizeMB;
    }

    public long getTime() {
        return time;
    }

    public String getHostName() {
        return hostName;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }
}
