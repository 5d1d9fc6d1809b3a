// Stand-in for firebase-jobdispatcher's Constraint: the conditions a job waits for before it runs.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
