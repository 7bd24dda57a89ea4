/*
 * Maps a pair of keys to a value through a ConcurrentHashMap of inner ConcurrentHashMaps, one
 * inner map per first key. Writes create inner maps with putIfAbsent, so concurrent puts under a
 * new first key share a single inner map. Reads return live inner maps or views, except allValues,
 * which copies. Removing entries leaves their inner map under its key, even when that map becomes
 * empty.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyMap<K1, K2, V> {

    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> map = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    public void put(K1 key, K2 key2, V value) {
        // Puts with a null key or value are silently dropped. ConcurrentHashMap would reject them
        // anyway.
        if (key == null || key2 == null || value == null) {return;}
        if (map.containsKey(key)) {
            ConcurrentHashMap<K2, V> innerMap = map.get(key);
            // The inner map can be missing here if another thread removed the key after
            // containsKey.
            if (innerMap != null) {
                innerMap.put(key2, value);
            } else {
                innerMap = new ConcurrentHashMap<K2, V>();
                // If another thread registered a map first, that map is written to instead, so no
                // value lands in a discarded map.
                ConcurrentHashMap<K2, V> existing = map.putIfAbsent(key, innerMap);
                if (existing != null) {
                    innerMap = existing;
                }
                innerMap.put(key2, value);
            }
        } else {
            ConcurrentHashMap<K2, V> innerMap = new ConcurrentHashMap<K2, V>();
            ConcurrentHashMap<K2, V> existing = map.putIfAbsent(key, innerMap);
            if (existing != null) {
                innerMap = existing;
            }
            innerMap.put(key2, value);
        }
    }


    public Set<K1> keys() {
        // A live view: changes to the map show through it.
        return map.keySet();
    }

    public ConcurrentHashMap<K2, V> getInnerMap(K1 key) {
        // Returns the live inner map, so writes to it change this DoubleKeyMap directly.
        return map.get(key);
    }

    public V getValue(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> innerMap = map.get(key1);
        return innerMap == null ? null : innerMap.get(key2);
    }

    public Collection<V> getValues(K1 key1) {
        ConcurrentHashMap<K2, V> innerMap = map.get(key1);
        // Returns null, not an empty collection, when key1 has no inner map.
        return innerMap == null ? null : innerMap.values();
    }

    public Collection<V> allValues() {
        Collection<V> values = null;
        Set<K1> k1s = map.keySet();
        if (k1s != null) {
            // Copies every value into a new list, so later changes to the map are not reflected in
            // the result.
            values = new ArrayList<V>();
            for (K1 k1 : k1s) {
                ConcurrentHashMap<K2, V> innerMap = map.get(k1);
                Collection<V> vs = innerMap == null ? null : innerMap.values();
                if (vs != null) {
                    values.addAll(vs);
                }
            }
        }
        return values;
    }

    public boolean containsEntry(K1 key1, K2 key2) {
        if (map.containsKey(key1)) {
            ConcurrentHashMap<K2, V> innerMap = map.get(key1);
            return innerMap.containsKey(key2);
        }
        return false;
    }

    public boolean containsKey2(K1 key) {
        // Checks only the first-level key. It is true even if the inner map is empty.
        return map.containsKey(key);
    }

    public int size() {
        int size = map.size();
        int total = 0;
        if (size == 0) { return 0; }
        for (ConcurrentHashMap<K2, V> vs : map.values()) {
            // Counts values, not first keys. For {a:{x,y}, b:{z}} the result is 3.
            total += vs.size();
        }
        return total;
    }

    public void removeKey(K1 key) {
        map.remove(key);
    }

    public void removeEntry(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> innerMap = map.get(key1);
        if (innerMap != null) {
            innerMap.remove(key2);
        }
    }

    public void clear() {
        if (map.size() > 0) {
            for (ConcurrentHashMap<K2, V> vs : map.values()) {
                // Inner maps are emptied first, so a map handed out earlier by getInnerMap is seen
                // as empty too.
                vs.clear();
            }
            map.clear();
        }
    }
}
