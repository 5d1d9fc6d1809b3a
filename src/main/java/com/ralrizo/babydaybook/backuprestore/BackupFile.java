/*
 * Plain holder for one backup file: name, path, readable size text and last-modified time in epoch
 * milliseconds, built by BackupFilesLoader and shown by BackupFilesListAdapter.
 */
package com.ralrizo.babydaybook.backuprestore;

public class BackupFile {
    public String fileName;
    public String filePath;
    public String fileSize;
    public long fileLastModified;

    public BackupFile(String fileName, String filePath, String fileSize, long fileLastModified) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileLastModified = fileLastModified;
    }
}
