// Stand-in for firebase-jobdispatcher's RetryStrategy: the back-off before a job that asked to be
// rescheduled runs again (30 s at first, at most one hour).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(true, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(false, 30, 3600);

    private final boolean exponential;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(boolean exponential, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.exponential = exponential;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    /**
     * Back-off before the given retry (1 for the first): 30, 60, 90... s linear, 30, 60, 120... s
     * exponential.
     */
    long backoffMillis(int retry) {
        long seconds = exponential ? (long) initialBackoffSeconds << Math.min(retry - 1, 20)
                : (long) initialBackoffSeconds * retry;
        return Math.min(seconds, maximumBackoffSeconds) * 1000L;
    }
}
