/*
 * Caps an otherwise unbounded priority queue: each insertion method compares the current size with
 * the capacity given at construction and returns false instead of inserting once that many
 * elements are queued. With no comparator supplied, elements are taken out in their natural
 * ordering.
 */
package com.obnoro.kangxi.framework.component.ThreadPool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskQueue<Runnable> extends PriorityBlockingQueue<Runnable> {

    private static final long serialVersionUID = 5822298538545376529L;
    /**
     * Used as a hard limit, not only a sizing hint: with 50, an offer made while 50 are queued
     * returns false.
     */
    private int initialCapacity;

    public TaskQueue(int initialCapacity) {
        super(initialCapacity);
        this.initialCapacity = initialCapacity;
    }

    @Override
    public boolean add(Runnable runnable) {
        if (this.size() < initialCapacity) {
            return super.add(runnable);
        }
        return false;
    }

    @Override
    public boolean offer(Runnable runnable, long timeout, TimeUnit unit) {
        if (this.size() < initialCapacity) {
            return super.offer(runnable, timeout, unit);
        }
        return false;
    }

    @Override
    public boolean offer(Runnable runnable) {
        if (this.size() < initialCapacity) {
            return super.offer(runnable);
        }
        return false;
    }

}
