package com.dorrinia.samepage.filesystem;

import java.io.IOException;

/**
 * Extends {@link IOException} to include the file name.
 */
public class FSException extends IOException {

    /**
     * The URI or path the failure refers to, so callers can report which file failed.
     */
    private final String file;

    FSException(String file, String message) {
        super(message);
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
