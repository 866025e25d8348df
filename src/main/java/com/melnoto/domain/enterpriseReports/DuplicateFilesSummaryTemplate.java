/*
 * One grouped row of the duplicate-file summary: a file name, how many rows share it, and their
 * sizes summed, all set once in the constructor.
 */
package com.melnoto.domain.enterpriseReports;

public class DuplicateFilesSummaryTemplate {
    String fileName;
    int dupCount;
    long dupSizeMB;

    public DuplicateFilesSummaryTemplate(String fileName, int dupCount, long dupSizeMB) {
        this.fileName  = fileName;
        this.dupCount   = dupCount;
        this.dupSizeMB = dupSizeMB;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDupCount() {
        return dupCount;
    }

    public long getDupSizeMB() {
        return dupSizeMB;
    }
}
