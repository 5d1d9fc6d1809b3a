/*
 * Every log call reads the call stack of a new Throwable through getCaller, so the tag and the
 * method prefix come from the code that called d or e and no caller passes them in.
 */
package com.ralrizo.babydaybook.log;

import android.util.Log;

import com.ralrizo.babydaybook.AppConfig;

/**
 * Logcat wrapper: the tag is the calling class and the message starts with the calling method.
 * Debug lines are written only in the dev and log flavors; errors always.
 */
public class AppLog {

    public static void d(String message) {
        if (AppConfig.isFlavorDev() || AppConfig.isFlavorLog()) {
            // The stack walk sits inside the flavor check, so in other flavors d builds no
            // Throwable at all.
            StackTraceElement caller = getCaller();
            Log.d(getTag(caller), caller.getMethodName() + ": " + message);
        }
    }

    public static void e(String message) {
        StackTraceElement caller = getCaller();
        Log.e(getTag(caller), caller.getMethodName() + ": " + message);
    }

    /**
     * Index 0 is getCaller, 1 is d or e, 2 is the code that logged.
     */
    private static StackTraceElement getCaller() {
        return new Throwable().getStackTrace()[2];
    }

    private static String getTag(StackTraceElement caller) {
        String className = caller.getClassName();
        // For com.a.Foo the tag is Foo and a nested class keeps its Outer$Inner form; with no dot
        // lastIndexOf gives -1 and the whole name is kept.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
