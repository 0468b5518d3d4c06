/*
 * Provides two shared executors. mainExecutor runs tasks on one dedicated Android looper thread
 * and supports delays and cancellation. poolExecutor hands tasks to a cached thread pool whose
 * threads get numbered names from NamedThreadFactory.
 */
package com.tencent.special.httpdns.base.executor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局可使用的Executors
 */
public final class HttpDnsExecutors {

    //专用的Handler线程
    public static final DelayedExecutor mainExecutor = new HandlerExecutor();

    //非主线程
    public static final DelayedExecutor poolExecutor = new PoolExecutor();

    static class PoolExecutor implements DelayedExecutor {
        /**
         * The cached pool reuses idle threads and creates new ones when none is free, so tasks
         * never queue behind each other.
         */
        private Executor pool = Executors.newCachedThreadPool(new NamedThreadFactory(this));

        private PoolExecutor() {
        }

        @Override
        public void cancel(Runnable task) {

        }

        @Override
        public void executeDelayed(Runnable task, long delay) {

        }

        @Override
        public void execute(Runnable command) {
            // Null commands are dropped silently rather than passed on to the pool.
            if (command != null) {
                pool.execute(command);
            }
        }
    }


    private static class HandlerExecutor implements DelayedExecutor {

        private Handler handler;

        HandlerExecutor() {
            HandlerThread thread = new HandlerThread("specialhttpdns-main");
            // The thread must be started before getLooper, which waits until the looper exists.
            thread.start();
            // A Handler bound to that looper runs every posted task one after another on this
            // single thread.
            handler = new Handler(thread.getLooper());
        }

        @Override
        public void executeDelayed(Runnable task, long delay) {
            // Null tasks and negative delays are dropped without error. The delay is in
            // milliseconds.
            if (task != null && delay >= 0) {
                handler.postDelayed(task, delay);
            }
        }

        @Override
        public void execute(Runnable command) {
            if (command != null) {
                handler.post(command);
            }
        }

        @Override
        public void cancel(Runnable task) {
            if (task != null) {
                // removeCallbacks matches the same Runnable instance and removes only posts that
                // have not started yet.
                handler.removeCallbacks(task);
            }
        }
    }
}
