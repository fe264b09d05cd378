/*
 * Path and name of a picked audio file; only the path has a getter, and the name is written for
 * the JSON sent to the page.
 */
package com.beldatro.ailib.entities;

/**
 * 选中的音频文件，以JSON交给网页（onPickAudioResult）
 */
public class AudioFileParams {

    private String filePath;
    private String filename;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
