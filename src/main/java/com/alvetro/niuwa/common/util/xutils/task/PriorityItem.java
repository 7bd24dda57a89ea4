/*
 * Pairs a value with a Priority, and replaces a null priority with Priority.DEFAULT.
 */
package com.alvetro.niuwa.common.util.xutils.task;

public class PriorityItem<E> {

    public final Priority priority;
    public final E value;

    public PriorityItem(Priority priority, E value) {
        this.priority = (priority == null ? Priority.DEFAULT : priority);
        this.value = value;
    }
}
