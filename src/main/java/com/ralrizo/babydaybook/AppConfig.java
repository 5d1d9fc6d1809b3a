/*
 * Answers build-variant questions by testing fixed strings. It also checks once whether Espresso
 * classes are on the classpath and caches that answer for later calls.
 */
package com.ralrizo.babydaybook;

public class AppConfig {
    private static Boolean runningTestCache;

    public static boolean isFlavorDev() {
        // The literal "prod" contains no "dev", so && short-circuits and this returns false
        // without ever calling isRunningTest.
        return "prod".contains("dev") &&
                !AppConfig.isRunningTest();
    }

    /**
     * Logcat app log
     */
    public static boolean isFlavorLog() {
        return "prod".contains("log");
    }

    public static boolean isGooglePlayBuild() {
        return !isAmazonBuild();
    }

    public static boolean isAmazonBuild() {
        return "prod".contains("amazon");
    }

    /**
     * Synchronized so that the class lookup runs at most once and every later call returns the
     * cached answer.
     */
    public static synchronized boolean isRunningTest() {
        if (runningTestCache == null) {
            try {
                Class.forName("android.support.test.espresso.Espresso");
                runningTestCache = true;
            } catch (ClassNotFoundException e) {
                runningTestCache = false;
            }
        }
        return runningTestCache;
    }
}
