/*
 * Base for pipeline tasks: holds the shared pool and listener, set before running, plus the
 * progress hook the executor calls.
 */
package app.patch.pipeline;

public abstract class PatchTask implements Runnable {
    protected ResourcePool pool;
    protected PatchListener listener;

    public abstract void reportProgress(int completedTasks);

    public void setPool(ResourcePool pool) {
        this.pool = pool;
    }

    public void setListener(PatchListener listener) {
        this.listener = listener;
    }
}
