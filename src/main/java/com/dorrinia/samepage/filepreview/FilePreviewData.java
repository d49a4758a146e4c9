/*
 * Holds the URL, name and hash that FilePreview and FileShare pass to FileCache.getFile.
 */
package com.dorrinia.samepage.filepreview;

import android.text.TextUtils;

/**
 * Holder class for file preview information.
 */
public class FilePreviewData {
    public final String fileUrl;
    public final String name;
    public final String hash;

    public FilePreviewData(String fileUrl, String name, String hash) {
        this.fileUrl = fileUrl;
        this.name = name;
        this.hash = hash;
    }

    /**
     * TextUtils.isEmpty counts null and "" alike, so any null field makes the data invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(fileUrl)
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(hash);
    }

    @Override
    public String toString() {
        return String.format("[fileUrl: %s, name: %s, hash: %s]", fileUrl, name, hash);
    }
}
