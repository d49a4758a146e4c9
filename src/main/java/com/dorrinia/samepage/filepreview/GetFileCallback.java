package com.dorrinia.samepage.filepreview;

import java.io.File;

/**
 * Interface for file download
 */
public interface GetFileCallback {
    /**
     * Called when a file is obtained from network or local storage
     */
    void onFileReady(File file, String error);
}
