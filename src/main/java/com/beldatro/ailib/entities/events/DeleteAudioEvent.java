/*
 * Immutable event naming, by filename, one audio file to delete.
 */
package com.beldatro.ailib.entities.events;

public class DeleteAudioEvent {

    private final String filename;

    public DeleteAudioEvent(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
