/*
 * Downloads a URL on a new background thread with a shared OkHttp client and writes it to the
 * app's external Downloads folder under the URL's last path segment, then reports success or
 * failure on the main thread. Every failure is reported as false rather than thrown.
 */
package com.beldatro.ailib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载网页给出的资源，保存到应用的 Downloads 目录
 */
public class ResourceSaver {

    public interface SaveCallback {
        void onResult(boolean isSaveSuccess);
    }

    private static final OkHttpClient client = new OkHttpClient();

    public static void save(Context context, String url, SaveCallback callback) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // save.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success = download(context, url);
            mainHandler.post(() -> callback.onResult(success));
        }).start();
    }

    private static boolean download(Context context, String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // e.g. a URL ending in files/2/b.m4a is saved as b.m4a; a URL with no path segment
            // gives null and fails below.
            String name = Uri.parse(url).getLastPathSegment();
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // A non-2xx status, no file name, no external storage or a folder that cannot be made
            // all return false before anything is written.
            if (!response.isSuccessful() || name == null || dir == null || (!dir.exists() && !dir.mkdirs())) {
                return false;
            }
            // FileOutputStream truncates, so an existing file with the same name is overwritten.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
