/*
 * Immutable event naming, by filename, the audio file to play.
 */
package com.beldatro.ailib.entities.events;

public class PlayAudioEvent {

    private final String filename;

    public PlayAudioEvent(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
