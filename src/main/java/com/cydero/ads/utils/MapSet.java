package com.cydero.ads.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map from each key to a set of values. get never returns null: a key with no values gives an
 * empty set, which is kept, so adding to it adds under the key.
 */
public interface MapSet<K, V> {

    Set<V> get(K key);

    /** Adds the value to the set under the key. */
    void flatPut(K key, V value);

    /** A MapSet that may be used from several threads. */
    class ConcurrentMapSet<K, V> implements MapSet<K, V> {
        private final ConcurrentHashMap<K, Set<V>> map = new ConcurrentHashMap<>();

        @Override
        public Set<V> get(K key) {
            // A plain lookup first, so an existing key costs no new set.
            Set<V> set = map.get(key);
            if (set == null) {
                Set<V> created = ConcurrentHashMap.newKeySet();
                // putIfAbsent settles a race: if another thread stored a set first, that one is
                // used and created is dropped, so all adds land together.
                set = map.putIfAbsent(key, created);
                if (set == null) {
                    set = created;
                }
            }
            return set;
        }

        @Override
        public void flatPut(K key, V value) {
            get(key).add(value);
        }
    }
}
