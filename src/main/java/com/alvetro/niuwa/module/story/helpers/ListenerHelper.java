package com.alvetro.niuwa.module.story.helpers;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ListenerHelper {

    /**
     * Creates a synchronized set of listeners that holds them by weak reference. Listeners that are
     * no longer referenced elsewhere drop out of the set once they are garbage collected, so they
     * don't need to be removed explicitly.
     *
     * @param clazz the class of object contained by the list.
     * @param <T> the type of object contained by the list.
     * @return a thread safe set of listeners.
     */
    public static <T> Set<T> newListenerSet(Class<T> clazz) {
        // WeakHashMap keys use equals/hashCode, so equal listeners collapse into one entry.
        // Iterating the result must be done inside synchronized(set), as with any
        // Collections.synchronizedSet.
        return Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<T, Boolean>()));
    }
}
