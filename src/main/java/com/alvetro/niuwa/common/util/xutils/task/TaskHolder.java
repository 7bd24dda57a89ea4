/*
 * Stores a value so that it always carries a Priority. A value that is already a PriorityItem is
 * kept as it is and returned unchanged. Any other value is wrapped with Priority.DEFAULT, and
 * getValue unwraps it again.
 */
package com.alvetro.niuwa.common.util.xutils.task;

class TaskHolder<T> {
    TaskHolder<T> wrapper;
    private PriorityItem<?> wrapper2;
    /**
     * Records whether the stored PriorityItem came from the caller (return it whole) or was made
     * here (return its value).
     */
    private boolean fromWrapper = false;

    TaskHolder(T value) {
        this.setValue(value);
    }

    public Priority getPriority() {
        return wrapper2.priority;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        if (wrapper2 == null) {
            return null;
        } else if (fromWrapper) {
            return (T) wrapper2;
        } else {
            return (T) wrapper2.value;
        }
    }

    public void setValue(T value) {
        if (value == null) {
            // fromWrapper keeps its old value here, but getValue returns null first whenever
            // wrapper2 is null.
            wrapper2 = null;
        } else if (value instanceof PriorityItem<?>) {
            fromWrapper = true;
            wrapper2 = (PriorityItem<?>) value;
        } else {
            fromWrapper = false;
            wrapper2 = new PriorityItem<T>(Priority.DEFAULT, value);
        }
    }
}
