/*
 * Creates the value lazily with double-checked locking: volatile makes the built instance visible
 * to other threads, and a null from create() is retried on the next get().
 */
package com.tencent.msdk;

/**
 * Creates its instance on the first get(), once.
 */
public abstract class SingletonHolder<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
