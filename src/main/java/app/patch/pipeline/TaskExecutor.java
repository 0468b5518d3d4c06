/*
 * Runs patch tasks on three fixed worker threads and tracks finished tasks with a countdown latch
 * sized to the expected task count. The queue holds ten tasks and blocks the submitting thread
 * when full instead of rejecting. After each task, afterExecute counts the latch down and passes
 * the finished count to the task's reportProgress.
 */
package app.patch.pipeline;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {
    private int threadCount;
    private CountDownLatch doneLatch;

    public TaskExecutor(int threadCount) {
        // threadCount sets only the latch size, not the pool size; e.g. 40 tasks need new
        // TaskExecutor(40), or resetLatch(40), before awaitAll can return.
        super(3, 3, 30, TimeUnit.SECONDS,

                new PutOnOfferQueue<>(10),
                new NamedThreadFactory("patch64"));
        this.threadCount = threadCount;
        doneLatch = new CountDownLatch(threadCount);
    }

    public void awaitAll() throws InterruptedException {
        if (!isShutdown())
            doneLatch.await();
    }

    public int completedCount() {
        return threadCount - (int) doneLatch.getCount();
    }


    @Override
    public void shutdown() {

        super.shutdown();
    }

    public void resetLatch(int count) {
        this.threadCount = count;
        doneLatch = new CountDownLatch(count);
    }

    public boolean awaitWithTimeout(long timeout, TimeUnit unit) throws InterruptedException {
        if (!isShutdown())
            return doneLatch.await(timeout, unit);
        else
            return true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Draining the latch releases any thread blocked in awaitAll or awaitWithTimeout.
        while (doneLatch.getCount() > 0)
            doneLatch.countDown();
        return super.shutdownNow();
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        doneLatch.countDown();
        // Runnables must be PatchTask instances passed to execute; submit would wrap them, and
        // this cast would fail.
        PatchTask patchTask = (PatchTask) r;
        patchTask.reportProgress(completedCount());
    }

    public void waitUntilIdle() {
        while (getActiveCount() + getQueue().size() != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    public void markTaskDone() {
        doneLatch.countDown();
    }
}
