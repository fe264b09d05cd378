/*
 * Mutable record for an audio file picked for upload: name, local path and content Uri are
 * readable, while duration and size are stored as text through setters only.
 */
package com.beldatro.ailib.entities;

import android.net.Uri;

/**
 * 已选择、待上传的音频文件
 */
public class SelectedAudioFile {

    private String fileName;
    private String filePath;
    /**
     * Both the Uri and the path can be set; nothing in this class keeps them consistent.
     */
    private Uri uri;
    private String duration;
    private String size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
