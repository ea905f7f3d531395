package com.cydero.ads.utils.keywords;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The targeting keywords of the ad requests (user id, device token, age, gender, ...), by name.
 * Every put tells the update listeners which key changed.
 */
public class KeywordStore {
    /**
     * LinkedHashMap keeps first-put order; putting an existing key again replaces the value but
     * keeps its place.
     */
    private final Map<String, String> keywords = new LinkedHashMap<>();
    private final List<KeywordStoreUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public void put(String key, String value) {
        synchronized (keywords) {
            keywords.put(key, value);
        }
        // Listeners are told outside the lock, so one may read the store back; they are told even
        // when the value is unchanged.
        for (KeywordStoreUpdateListener listener : listeners) {
            listener.onKeywordStoreUpdate(key);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public String getString(String key) {
        synchronized (keywords) {
            return keywords.get(key);
        }
    }

    /**
     * The keywords in MoPub's form, "key:value" joined by commas in the order first put, or null
     * when there are none.
     */
    public String toMopubString() {
        List<String> pairs = new ArrayList<>();
        synchronized (keywords) {
            for (Map.Entry<String, String> entry : keywords.entrySet()) {
                // Keys put with a null value are left out. Example: put("age", 30) then
                // put("gender", "m") gives "age:30,gender:m".
                if (entry.getValue() != null) {
                    pairs.add(entry.getKey() + ":" + entry.getValue());
                }
            }
        }
        return pairs.isEmpty() ? null : TextUtils.join(",", pairs);
    }

    public void addUpdateListener(KeywordStoreUpdateListener listener) {
        // A listener already registered is not added again, so it hears each put once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
