package com.alvetro.niuwa.module.NewRoadMap;

import java.util.ArrayList;
import java.util.List;

/** Splits a list into consecutive groups (the parenting roadmap's units of lessons). */
public final class CollectionGroupUtil {

    private CollectionGroupUtil() {
    }

    /** Consecutive groups of {@code quantity} items; the last group holds the rest. */
    public static <T> ArrayList<List<T>> groupListByQuantity(List<T> list, int quantity) {
        ArrayList<List<T>> groups = new ArrayList<>();
        if (list == null || quantity <= 0) {
            return groups;
        }
        for (int from = 0; from < list.size(); from += quantity) {
            groups.add(new ArrayList<>(list.subList(from, Math.min(list.size(), from + quantity))));
        }
        return groups;
    }
}
