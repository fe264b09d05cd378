/*
 * Immutable event carrying the URL of a resource the page asked to save.
 */
package com.beldatro.ailib.entities.events;

public class OnSaveResourceEvent {

    private final String url;

    public OnSaveResourceEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
