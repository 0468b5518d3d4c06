package app.patch.pipeline;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue whose offer blocks until space is free, so the executor waits instead of rejecting tasks.
 */
public class PutOnOfferQueue<E> extends LinkedBlockingQueue<E> {
    public PutOnOfferQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(E e) {
        try {
            super.put(e);
            return true;
        } catch (InterruptedException e1) {
            // Interruption returns false, which the executor treats as a rejected task.
            e1.printStackTrace();
            return false;
        }
    }
}
