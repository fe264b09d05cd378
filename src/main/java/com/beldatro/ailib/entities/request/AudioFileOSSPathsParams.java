/*
 * Upload result sent to the page as {"paths":[...]}, one server path per uploaded file, as
 * NetworkTest checks.
 */
package com.beldatro.ailib.entities.request;

import java.util.List;

public class AudioFileOSSPathsParams {

    private final List<String> paths;

    public AudioFileOSSPathsParams(List<String> paths) {
        this.paths = paths;
    }
}
