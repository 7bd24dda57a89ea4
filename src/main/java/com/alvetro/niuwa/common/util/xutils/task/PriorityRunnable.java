/*
 * A PriorityItem that can itself be run, and run() just runs the wrapped Runnable.
 */
package com.alvetro.niuwa.common.util.xutils.task;

public class PriorityRunnable extends PriorityItem<Runnable> implements Runnable {
    public PriorityRunnable(Priority priority, Runnable value) {
        super(priority, value);
    }

    @Override
    public void run() {
        value.run();
    }
}
