/*
 * Small helpers for formatting durations and showing request failures as toasts.
 */
package com.beldatro.ailib.utils;

import android.widget.Toast;

import com.beldatro.ailib.BeldaTroSdkContext;

import java.util.Locale;

public class CommUtils {

    /** 毫秒 → mm:ss */
    public static String formatTimeMMSS(int millis) {
        // Integer division drops partial seconds: 125999 ms gives 125 s, formatted 02:05; minutes
        // are not wrapped, so 3600000 ms gives 60:00.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void showApiExceptionToast(Throwable throwable) {
        // A null throwable leaves only the prefix; NetworkTest matches log lines on that prefix.
        String msg = "请求失败" + (throwable == null ? "" : "：" + throwable.getMessage());
        Toast.makeText(BeldaTroSdkContext.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
