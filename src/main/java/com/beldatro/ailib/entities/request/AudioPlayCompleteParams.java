/*
 * Immutable JSON payload naming the file whose playback has finished.
 */
package com.beldatro.ailib.entities.request;

public class AudioPlayCompleteParams {

    private final String fileName;

    public AudioPlayCompleteParams(String fileName) {
        this.fileName = fileName;
    }
}
