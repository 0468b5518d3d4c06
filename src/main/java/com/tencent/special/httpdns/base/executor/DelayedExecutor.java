/*
 * Executor that can also run tasks after a delay or cancel them.
 */
package com.tencent.special.httpdns.base.executor;

import java.util.concurrent.Executor;

public interface DelayedExecutor extends Executor {

    void cancel(Runnable task);

    void executeDelayed(Runnable task, long delay);
}
