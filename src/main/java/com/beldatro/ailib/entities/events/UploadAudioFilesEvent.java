/*
 * Field-less event that only signals that the selected audio files should be uploaded.
 */
package com.beldatro.ailib.entities.events;

public class UploadAudioFilesEvent {
}
