package com.cydero.ads.utils.keywords;

/**
 * Told of each put into a KeywordStore, with the key that was put.
 */
public interface KeywordStoreUpdateListener {
    /**
     * Only the key is given; read the value back from the store.
     */
    void onKeywordStoreUpdate(String key);
}
