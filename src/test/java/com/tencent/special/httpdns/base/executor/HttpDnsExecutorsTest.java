/*
 * Exercises the two shared executors of the HTTP DNS module. The main executor runs tasks on a
 * looper thread named specialhttpdns-main, honours delays and cancellation, accepts a null task,
 * and drops a task with a negative delay. The pool runs tasks on threads named with the
 * specialhttpdns-work- prefix.
 */
package com.tencent.special.httpdns.base.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.msdk.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsExecutorsTest {
    @Test
    public void executorsRunDelayAndCancel() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Runnable cancelled = () -> ran.add("cancelled");
        // Cancelled below before its delay passes, so it must leave no entry.
        HttpDnsExecutors.mainExecutor.executeDelayed(cancelled, 100);
        // A negative delay is expected to drop the task, so "never" must not appear.
        HttpDnsExecutors.mainExecutor.executeDelayed(() -> ran.add("never"), -1);
        HttpDnsExecutors.mainExecutor.execute(() -> ran.add(Thread.currentThread().getName()));
        HttpDnsExecutors.mainExecutor.executeDelayed(done::countDown, 200);
        HttpDnsExecutors.mainExecutor.cancel(cancelled);
        HttpDnsExecutors.mainExecutor.execute(null);
        // The executor thread's Robolectric looper is advanced by hand; 200 ms reaches the latch
        // task delayed by exactly 200 ms.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("specialhttpdns-main")) {
                shadowOf(looper).idleFor(Duration.ofMillis(200));
            }
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the immediate task ran; the cancelled, negative-delay and null tasks added nothing.
        assertEquals(List.of("specialhttpdns-main"), ran);

        CountDownLatch pooled = new CountDownLatch(1);
        HttpDnsExecutors.poolExecutor.execute(null);
        HttpDnsExecutors.poolExecutor.execute(() -> {
            ran.add(Thread.currentThread().getName());
            pooled.countDown();
        });
        assertTrue(pooled.await(5, TimeUnit.SECONDS));
        // Index 1 holds the pool thread's name, after the main thread's entry at index 0.
        assertTrue(ran.get(1).startsWith("specialhttpdns-work-"));
        assertFalse(ran.contains("never"));
        assertEquals("", AppConfig.getInstance().getCachedValue());
    }
}
