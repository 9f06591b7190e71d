/*
 * Debug helpers. init runs enableStrictMode, which only writes an info log line, and logStackTrace
 * sends a stack trace to the error log.
 */
package com.cysanix.adf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebugUtils {

    private static final String TAG = DebugUtils.class.getSimpleName();

    public static void init() {
        enableStrictMode();
    }

    public static void enableStrictMode() {
        LogU.i(TAG, "DisableStrictMode");
    }

    public static void logHeap(Class clazz) {
    }

    public static void logStackTrace(String tag, Exception e) {
        // The trace goes into a string so LogU.e logs it as one message.
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        LogU.e(tag, errors.toString());
    }
}
