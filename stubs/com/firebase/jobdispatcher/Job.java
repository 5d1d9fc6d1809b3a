// Stand-in for firebase-jobdispatcher's Job: a job service class with its tag, trigger, retry
// strategy, constraints and extras, built through FirebaseJobDispatcher.newJobBuilder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final Trigger trigger;
    final RetryStrategy retryStrategy;
    final boolean needsNetwork;
    final boolean replaceCurrent;
    private final Bundle extras;
    int retries;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        replaceCurrent = builder.replaceCurrent;
        extras = builder.extras;
        boolean network = false;
        // Only ON_ANY_NETWORK has any effect and any other value is dropped, where the library
        // also honours its unmetered, charging and idle constraints.
        for (int constraint : builder.constraints) {
            network |= constraint == Constraint.ON_ANY_NETWORK;
        }
        needsNetwork = network;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Job{tag=" + tag + ", service=" + service.getSimpleName() + ", retries=" + retries + "}";
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];
        private boolean replaceCurrent;
        private Bundle extras = new Bundle();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Kept for the library's sake; see Lifetime.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * The bundle is copied, so later changes by the caller do not reach the job.
         */
        public Builder setExtras(Bundle extras) {
            this.extras = new Bundle(extras);
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
