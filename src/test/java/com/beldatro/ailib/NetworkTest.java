/*
 * Runs uploads and resource saves against the session's file server, then checks file name
 * handling and the failure path once the server is stopped.
 */
package com.beldatro.ailib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import example.Session;

/** Guide jobs 12 and 13 against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Session.PageWebView.class)
public class NetworkTest {

    @Test
    public void uploadAndSaveReachTheServerAndFailWithoutIt() throws Exception {
        Session session = Steps.readyScreen();
        // Two picked files are uploaded; the page gets one JSON callback listing both server
        // paths, and the server holds zero-filled bodies of 2048 and 1024 bytes.
        Steps.run(session, "device file a.mp3 3 2", "device file b.m4a 4 1", "page pickAudio", "picker a.mp3 b.m4a",
                "page uploadAudioFiles");

        assertTrue(session.log.contains("page <- javascript:onAudioOssPathsResult('{\"paths\":[\"/files/1/a.mp3\",\"/files/2/b.m4a\"]}')"));
        assertArrayEquals(new byte[2048], session.server.files.get("/files/1/a.mp3"));
        assertArrayEquals(new byte[1024], session.server.files.get("/files/2/b.m4a"));

        // The first URL names a file uploaded above, the second one the server does not have, so
        // the two saves report true and false.
        Steps.run(session, "page saveResource {server}files/2/b.m4a", "page saveResource {server}files/9/none.mp3");
        // The saved copy lands in the Downloads folder under the last URL segment.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "b.m4a");
        assertArrayEquals(new byte[1024], Files.readAllBytes(saved.toPath()));
        assertTrue(session.log.contains("page <- javascript:onSaveResourceResult({\"result\":true})"));
        assertTrue(session.log.contains("page <- javascript:onSaveResourceResult({\"result\":false})"));

        // A picked name containing ../ must be copied into the cache folder by its last segment
        // only, never into the cache's parent folder.
        Steps.run(session, "device file ../c.mp3 1 1", "page pickAudio", "picker ../c.mp3", "page uploadAudioFiles");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        assertTrue(new File(cache, "c.mp3").exists());
        assertFalse(new File(cache.getParentFile(), "c.mp3").exists());

        // With the server down, the upload shows a failure toast and no new onAudioOssPathsResult,
        // so the count stays at 2 from the two earlier uploads.
        Steps.run(session, "server stop", "page pickAudio", "picker a.mp3", "page uploadAudioFiles");
        assertTrue(session.log.stream().anyMatch(line -> line.startsWith("toast: 请求失败")));
        assertEquals(2, session.log.stream().filter(line -> line.contains("onAudioOssPathsResult")).count());
    }
}
