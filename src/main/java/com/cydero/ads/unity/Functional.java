/*
 * Generic helpers used to reshape collections: map builds a new list by applying a function to
 * each element in iteration order, and filter prunes map entries in place by testing their values.
 */
package com.cydero.ads.unity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Functional {
    public interface Function<T, U> {
        U apply(T item);
    }

    public static <T, U> List<U> map(Iterable<T> collection, Function<T, U> function) {
        List<U> transformed = new ArrayList<U>();
        for (T item : collection) {
            transformed.add(function.apply(item));
        }
        return transformed;
    }

    /**
     * The given map is changed and the same instance is returned, so it must allow entry removal
     * through its entry-set iterator.
     */
    public static <T, U> Map<T, U> filter(Map<T, U> map, Function<U, Boolean> function) {
        // Remove through the iterator so no entry is skipped while iterating
        Iterator<Map.Entry<T, U>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!function.apply(iterator.next().getValue())) {
                iterator.remove();
            }
        }
        return map;
    }
}
