/*
 * Creates pool threads named with a fixed prefix and a counter starting at zero, for example
 * specialhttpdns-work-0, then -1.
 */
package com.tencent.special.httpdns.base.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给工作线程加上带编号的名字
 */
class NamedThreadFactory implements ThreadFactory {

    final HttpDnsExecutors.PoolExecutor owner;

    private AtomicInteger counter;

    NamedThreadFactory(HttpDnsExecutors.PoolExecutor owner) {
        this.owner = owner;
        counter = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement is atomic, so concurrent calls never get the same number.
        return new Thread(r, "specialhttpdns-work-" + counter.getAndIncrement());
    }
}
