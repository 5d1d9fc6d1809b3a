// Stand-in for firebase-jobdispatcher's Trigger: when a job may run, in seconds from scheduling.
// The stand-in's driver runs the job as the window opens.
package com.firebase.jobdispatcher;

public final class Trigger {

    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        // windowEnd is dropped, unlike in the library.
        return new Trigger(windowStart);
    }
}
