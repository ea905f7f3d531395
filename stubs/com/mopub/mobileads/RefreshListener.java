package com.mopub.mobileads;

/**
 * Part of the MoPub SDK stand-in (a hook of the customised SDK): told just before a banner view
 * refreshes its ad.
 */
public interface RefreshListener {
    void onRefresh();
}
