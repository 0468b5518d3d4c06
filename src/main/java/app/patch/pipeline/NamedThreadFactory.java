/*
 * Names each thread "pool-" + poolName + a factory number + "-thread-" + a per-factory thread
 * number; the factory number comes from a static counter shared by all factories, so the first
 * factory built with "patch64" yields "pool-patch641-thread-1".
 */
package app.patch.pipeline;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {

    private static final AtomicInteger poolCounter = new AtomicInteger(1);

    private final ThreadGroup group;

    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;

    NamedThreadFactory(String poolName) {
        SecurityManager s = System.getSecurityManager();
        this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();

        this.namePrefix = "pool-" + poolName + poolCounter.getAndIncrement() + "-thread-";
    }

    /**
     * Create the new thread.
     *
     * @param r Runnable task to be wrapped in to a Thread
     */
    @Override
    public Thread newThread(Runnable r) {

        // Stack size 0 leaves the size to the JVM; daemon status and priority are then forced to
        // non-daemon and normal.
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadCounter.getAndIncrement(), 0);

        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }

        return t;
    }

}
