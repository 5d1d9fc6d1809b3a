// Stand-in for firebase-jobdispatcher's Lifetime. The stand-in keeps scheduled jobs in the running
// process, so a job outlives neither the process nor a reboot whatever its lifetime.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
