/*
 * Builds javascript: URLs that call a page function with one JSON argument in single quotes.
 */
package com.beldatro.ailib.utils;

public class JSUtils {

    /** javascript:name('json') */
    public static String buildJSMethod(String name, String json) {
        return "javascript:" + name + "('" + json + "')";
    }
}
