package com.ixritec.machtalk.http.core;

import java.io.InputStream;

/**
 * A non-text HTTP reply; the stream is the live response body, which the receiver reads and closes.
 */
public class FileDownload {
    private String fileName;
    private long fileSize;
    private InputStream inputStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
