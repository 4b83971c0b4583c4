/*
 * A Runnable that sorts by priority with the highest first: comparing priority 5 with 2 gives 2 -
 * 5 = -3, so 5 comes first.
 */
package com.obnoro.kangxi.framework.component.ThreadPool;

/**
 * 线程池里执行的任务, 优先级高的先执行
 */
public abstract class Task implements Runnable, Comparable<Task> {

    private final int priority;

    public Task() {
        this(0);
    }

    public Task(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(Task another) {
        return another.priority - priority;
    }
}
