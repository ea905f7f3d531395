/*
 * Turns selected ad LogEntry events into one delimited string and sends it to the Unity AdsManager
 * object's TrackAdGeneric method. log first gates the entry with shouldLogEntry and names it with
 * getEventName. It then gathers funnel, network, ad type and per-entry extras into a string map.
 * Null values are dropped, each remaining pair is snake-cased and joined with KEY_VALUE_DELIMITER,
 * and the event name is placed first before all items are joined with ITEM_DELIMITER. The static
 * lists and rename maps are only read, so they are shared by every call.
 */
package com.cydero.ads.unity;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mopub.common.event.BaseEvent;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.incentivized.Reward;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Class which defines how the Ad Logger behaves. Specifies which
 * events are forwarded to the Unity AdsManager
 */
public class UnityAdLogger implements AdLogger {
    private static final String unityManagingGameObjectName = "AdsManager";
    private static final String managingMethodNameTrackAdGeneric = "TrackAdGeneric";
    /**
     * Separates a key from its value inside one item, e.g. "ad_type&:&banner".
     */
    public static final String KEY_VALUE_DELIMITER = "&:&";
    public static final String ITEM_DELIMITER = "&,&";

    /**
     * Events accepted when logged at the SYSTEM layer; any other system-layer event except
     * MOPUB_EVENT is dropped by shouldLogEntry.
     */
    private static final List<EventType> SYSTEM_EVENTS = Arrays.asList(
        EventType.AD_LOAD_OPPORTUNITY_REACHED,
        EventType.AD_LOAD_OPPORTUNITY_SKIPPED,
        EventType.AD_LOAD_REQUESTED,
        EventType.AD_LOAD_SUCCEEDED,
        EventType.AD_LOAD_FAILED,
        EventType.AD_DISPLAY_OPPORTUNITY_REACHED,
        EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED,
        EventType.AD_DISPLAY_REQUESTED,
        EventType.AD_DISPLAYED,
        EventType.AD_DISPLAY_FAILED,
        EventType.AD_CLICKED,
        EventType.AD_DISMISSED,
        EventType.AD_REWARDED);

    /**
     * Only load events pass at the PROVIDER layer, and each of them has a replacement name in
     * PROVIDER_NAME_SWAP.
     */
    private static final List<EventType> PROVIDER_EVENTS = Arrays.asList(
        EventType.AD_LOAD_REQUESTED,
        EventType.AD_LOAD_SUCCEEDED,
        EventType.AD_LOAD_FAILED);

    private static final Map<EventType, String> PROVIDER_NAME_SWAP = new ArrayMap<EventType, String>() {
        {
            put(EventType.AD_LOAD_REQUESTED, "AD_ATTEMPTED");
            put(EventType.AD_LOAD_SUCCEEDED, "AD_ATTEMPT_SUCCEEDED");
            put(EventType.AD_LOAD_FAILED, "AD_ATTEMPT_FAILED");
        }
    };
    private static final Map<EventType, String> SYSTEM_NAME_SWAP = new ArrayMap<EventType, String>() {
        {
        }
    };
    /**
     * Renames a key before snake-casing; while empty, keys go to toSnakeCase unchanged.
     */
    private static final Map<String, String> KEY_SWAP = new ArrayMap<String, String>() {
        {
        }
    };

    /**
     * Turns each surviving extras entry into one "key&:&value" item for the final string.
     */
    private final Functional.Function<Map.Entry<String, String>, String> keyValueJoinFunction = new Functional.Function<Map.Entry<String, String>, String>() {
        @Override
        public String apply(Map.Entry<String, String> item) {
            return keyValueString(item.getKey(), item.getValue());
        }
    };

    /**
     * Keeps only entries whose value is set, so nulls such as empty placement extras produce no
     * item.
     */
    private Functional.Function<String, Boolean> nonNullFunction = new Functional.Function<String, Boolean>() {
        @Override
        public Boolean apply(String item) {
            return item != null;
        }
    };

    private final Gson gson = new GsonBuilder().create();

    @Override
    public void log(final LogEntry logEntry) {
        // MOPUB_EVENT passes at any layer; other events need a matching layer list.
        if (!shouldLogEntry(logEntry))
            return;

        final String eventName = getEventName(logEntry);
        // ArrayMap iterates in key-hash order rather than insertion order, so items after the
        // event name are not ordered as they are put here, and a later put with the same key
        // overwrites an earlier one.
        final Map<String, String> extras = new ArrayMap<>();

        final Funnel loadFunnel = logEntry.getLoadFunnel();
        extras.put("unix_timestamp_ms", String.valueOf(logEntry.getDate().getTime()));
        // Banner display-stage events leave out load funnel fields; AD_DISPLAYED is not in that
        // holdout, so it still carries them.
        if (loadFunnel != null && !bannerLoadHoldout(logEntry)) {
            extras.put("load_funnel_id", loadFunnel.getId());
            extras.put("load_placement", loadFunnel.getPlacementPrimary());
            extras.put("load_placement_extras",
                    serializeExtras(gson, loadFunnel.getPlacementExtras()));
        }

        final Funnel showFunnel = logEntry.getShowFunnel();
        if (showFunnel != null && !bannerShowHoldout(logEntry)) {
            extras.put("display_funnel_id", showFunnel.getId());
            extras.put("display_placement", showFunnel.getPlacementPrimary());
            extras.put("display_placement_extras",
                    serializeExtras(gson, showFunnel.getPlacementExtras()));
        }

        // If the funnel was passed, we know if it has a load network, otherwise rely on the LogEntry
        // network if it's a provider layer load event
        final boolean hasLoadFunnelNetwork = loadFunnel != null && loadFunnel.getLoadedNetwork() != null;
        final EventType eventType = logEntry.getEventType();
        // The funnel's loaded network wins; otherwise only a PROVIDER-layer load event with a
        // non-null network adds ad_network, e.g. a provider AD_LOAD_FAILED with no funnel network
        // reports the entry's own network.
        if (hasLoadFunnelNetwork || (logEntry.getLayer() == SystemLayer.PROVIDER && (eventType == EventType.AD_LOAD_REQUESTED
            || eventType == EventType.AD_LOAD_FAILED || eventType == EventType.AD_LOAD_SUCCEEDED) && logEntry.getNetwork() != null)) {
            extras.put("ad_network", (hasLoadFunnelNetwork ? loadFunnel.getLoadedNetwork() : logEntry.getNetwork()).toString());
        }
        if (loadFunnel != null && loadFunnel.getMediator() != null) {
            extras.put("ad_mediator", loadFunnel.getMediator().toString());
        }

        extras.put("ad_type", logEntry.getAdType().toString().toLowerCase(Locale.US));

        // Flag banner events triggered by refresh vs. load
        if (logEntry.getAdType() == AdType.BANNER) {
            // Without a load funnel a banner reports from_refresh as "false".
            extras.put("from_refresh", String.valueOf(loadFunnel != null && loadFunnel.isFromRefresh()));
        }

        // Flag skipped rewarded and offerwall display opportunities as caused by expiration
        if (eventType == EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED
            && (logEntry.getAdType() == AdType.REWARDED || logEntry.getAdType() == AdType.OFFERWALL)) {
            extras.put("from_expiration", String.valueOf(true));
        }

        // Copy the generic extras of the entry
        for (Map.Entry<String, Object> entry : logEntry.getExtras().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // A reward expands into two items instead of being written through toString.
            if (value instanceof Reward) {
                extras.put("reward_item", ((Reward) value).getRewardItem());
                extras.put("reward_quantity", String.valueOf(((Reward) value).getRewardQuantity()));
            } else if (value instanceof Exception) {
                // exceptions are not logged
            } else if (value instanceof BaseEvent) {
                for (Map.Entry<String, Object> subEntry : ((BaseEvent) value).toMap().entrySet()) {
                    Object subValue = subEntry.getValue();
                    if (subValue != null) {
                        String subKey = subEntry.getKey();
                        // Renamed because "AdType" would snake-case to "ad_type" and repeat the
                        // ad_type item already set above.
                        if ("AdType".equals(subKey))
                            subKey = "MpAdType";
                        extras.put(subKey, subValue.toString());
                    }
                }
            } else {
                extras.put(key, value.toString());
            }
        }

        // filter removes null values from extras itself before the entries are turned into items.
        List<String> stringList = Functional.map(Functional.filter(extras, nonNullFunction).entrySet(), keyValueJoinFunction);
        // The event name goes first and carries no key or KEY_VALUE_DELIMITER, e.g.
        // "AD_ATTEMPTED&,&ad_type&:&banner&,&…".
        stringList.add(0, eventName);
        // Keys and values are not escaped, so a value containing ITEM_DELIMITER or
        // KEY_VALUE_DELIMITER splits wrongly on the receiving side.
        String finalString = TextUtils.join(ITEM_DELIMITER, stringList);

        UnitySupport.invokeSendMessage(unityManagingGameObjectName, managingMethodNameTrackAdGeneric, finalString);
    }

    /**
     * True when a banner display-stage event should omit load funnel id, placement and placement
     * extras.
     */
    private boolean bannerLoadHoldout(final LogEntry logEntry) {
        final EventType eventType = logEntry.getEventType();
        return logEntry.getAdType() == AdType.BANNER && (eventType == EventType.AD_DISPLAY_OPPORTUNITY_REACHED
                || eventType == EventType.AD_DISPLAY_OPPORTUNITY_SKIPPED
                || eventType == EventType.AD_DISPLAY_REQUESTED || eventType == EventType.AD_DISPLAY_FAILED);
    }

    /**
     * True for banner load-stage events, which omit the display funnel fields.
     */
    private boolean bannerShowHoldout(final LogEntry logEntry) {
        final EventType eventType = logEntry.getEventType();
        return logEntry.getAdType() == AdType.BANNER && (eventType == EventType.AD_LOAD_OPPORTUNITY_REACHED
                || eventType == EventType.AD_LOAD_OPPORTUNITY_SKIPPED || eventType == EventType.AD_LOAD_REQUESTED
                || eventType == EventType.AD_LOAD_FAILED || eventType == EventType.AD_LOAD_SUCCEEDED);
    }

    private boolean shouldLogEntry(final LogEntry logEntry) {
        final EventType eventType = logEntry.getEventType();
        return eventType == EventType.MOPUB_EVENT
                || (logEntry.getLayer() == SystemLayer.SYSTEM && SYSTEM_EVENTS.contains(eventType))
                || (logEntry.getLayer() == SystemLayer.PROVIDER && PROVIDER_EVENTS.contains(eventType));
    }

    private String getEventName(final LogEntry logEntry) {
        final EventType eventType = logEntry.getEventType();

        String eventName;
        // A provider AD_LOAD_REQUESTED becomes "AD_ATTEMPTED", while the same event at the SYSTEM
        // layer keeps its enum name since SYSTEM_NAME_SWAP has no entries.
        if (logEntry.getLayer() == SystemLayer.PROVIDER && PROVIDER_NAME_SWAP.containsKey(eventType))
            eventName = PROVIDER_NAME_SWAP.get(eventType);
        else if (logEntry.getLayer() == SystemLayer.SYSTEM && SYSTEM_NAME_SWAP.containsKey(eventType))
            eventName = SYSTEM_NAME_SWAP.get(eventType);
        else
            eventName = eventType.toString();

        return eventName;
    }

    private static String serializeExtras(final Gson gson, @Nullable final Map<String, String> placementExtras) {
        // Returning null rather than "{}" makes nonNullFunction drop the placement extras item
        // entirely.
        return (placementExtras == null || placementExtras.isEmpty()) ? null : gson.toJson(placementExtras);
    }

    private String keyValueString(String key, String value) {
        return toSnakeCase(KEY_SWAP.containsKey(key) ? KEY_SWAP.get(key) : key) + KEY_VALUE_DELIMITER + value;
    }

    /**
     * Puts an underscore before each uppercase letter except at the very start, then lowercases,
     * e.g. "MpAdType" becomes "Mp_Ad_Type" and then "mp_ad_type"; consecutive capitals each get
     * one, so "ID" gives "i_d", and already lowercase keys pass through unchanged.
     */
    private static String toSnakeCase(final String camelCase) {
        StringBuilder translation = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            final char character = camelCase.charAt(i);
            if (Character.isUpperCase(character) && translation.length() != 0) {
                translation.append("_");
            }
            translation.append(character);
        }
        return translation.toString().toLowerCase(Locale.US);
    }
}
