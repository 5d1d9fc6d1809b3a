/*
 * Owns one fixed-size thread pool, sized to the processor count, and hands background work from
 * across the app to it.
 */
package com.ralrizo.babydaybook;

import com.ralrizo.babydaybook.base.livedata.LiveData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorMgr {

    private static ExecutorMgr instance = new ExecutorMgr();
    private ThreadPoolExecutor executor;

    public ExecutorMgr() {
        createExecutor();
    }

    public static ExecutorMgr getInstance() {
        return instance;
    }

    ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public void executeInBackground(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public void execute(final LiveData.DataLoader loadable) {
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                loadable.loadNewData();
            }
        });
    }

    public void removeTask(Runnable runnable) {
        // Removes only a task still waiting in the queue, and only the same object that was given
        // to executeInBackground.
        this.executor.remove(runnable);
    }

    private void createExecutor() {
        int threadPoolSize = Runtime.getRuntime().availableProcessors();
        // Core and max sizes are equal and the queue is unbounded. The pool therefore never grows
        // past core size, extra tasks wait in the queue, and the keep-alive has no effect.
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
