package com.mopub.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the MoPub SDK stand-in: plays MoPub's ad server. Each ad unit has line items in
 * waterfall order (a custom event class name with its server extras), which the caller sets, as
 * the publisher would on the MoPub website. It remembers the keywords and customer id of the last
 * request for each ad unit.
 */
public final class AdServer {

    /** One line item: the custom event to create and the server extras handed to it. */
    public static final class LineItem {
        public final String customEventClassName;
        public final Map<String, String> serverExtras;

        public LineItem(String customEventClassName, Map<String, String> serverExtras) {
            this.customEventClassName = customEventClassName;
            this.serverExtras = serverExtras != null ? serverExtras : new HashMap<String, String>();
        }
    }

    private static final Map<String, List<LineItem>> lineItems = new HashMap<>();
    private static final Map<String, String> lastKeywords = new HashMap<>();
    private static final Map<String, String> lastCustomerIds = new HashMap<>();

    private AdServer() {
    }

    public static synchronized void addLineItem(String adUnitId, String customEventClassName, Map<String, String> serverExtras) {
        List<LineItem> items = lineItems.get(adUnitId);
        if (items == null) {
            items = new ArrayList<>();
            lineItems.put(adUnitId, items);
        }
        items.add(new LineItem(customEventClassName, serverExtras));
    }

    /** Drops every line item and remembered request. */
    public static synchronized void clear() {
        lineItems.clear();
        lastKeywords.clear();
        lastCustomerIds.clear();
    }

    /** An ad request: answers the ad unit's line items (none for an unknown unit). */
    public static synchronized List<LineItem> request(String adUnitId, String keywords, String customerId) {
        lastKeywords.put(adUnitId, keywords);
        lastCustomerIds.put(adUnitId, customerId);
        List<LineItem> items = lineItems.get(adUnitId);
        return items != null ? new ArrayList<>(items) : Collections.<LineItem>emptyList();
    }

    public static synchronized String lastKeywords(String adUnitId) {
        return lastKeywords.get(adUnitId);
    }

    public static synchronized String lastCustomerId(String adUnitId) {
        return lastCustomerIds.get(adUnitId);
    }
}
