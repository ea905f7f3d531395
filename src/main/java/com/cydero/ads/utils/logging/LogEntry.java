/*
 * Holds one ad-event record: its time, optional load and show funnels, system layer, network, ad
 * type, event type, and a map of extra values built from key/value pairs. toLogString writes the
 * four enum values followed by the extras as JSON. The JSON comes from a shared Gson configured so
 * that any BaseEvent in the extras is written as a flat object built from its toMap output.
 */
package com.cydero.ads.utils.logging;

import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.mopub.common.event.BaseEvent;
import com.cydero.ads.funnel.Funnel;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LogEntry {

  /**
   * One Gson instance is built once and shared by all entries; its only customization is the
   * factory below.
   */
  private static Gson gson = new GsonBuilder()
          .registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

              // Matches BaseEvent and all its subclasses. Returning null for other types makes
              // Gson fall back to its default adapters.
              if (BaseEvent.class.isAssignableFrom(type.getRawType())) {
                return (TypeAdapter<T>) new TypeAdapter<BaseEvent>() {
                  @Override
                  public void write(JsonWriter out, BaseEvent event) throws IOException {
                    out.beginObject();
                    final Map<String, Object> map = event.toMap();
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                      // Every value is written as its toString() text, and a null value becomes
                      // JSON null. For example, a map entry with key "id" and Integer value 5 is
                      // written as "id":"5".
                      out.name(entry.getKey()).value(entry.getValue() != null ? entry.getValue().toString() : null);
                    }
                    out.endObject();
                  }

                  @Override
                  public BaseEvent read(JsonReader jsonReader) throws IOException {
                    // Reading is not supported; deserializing a BaseEvent through this Gson gives
                    // null.
                    return null;
                  }
                };
              }
              return null;
            }
          }).create();
  private final Date date;
  @Nullable private final Funnel loadFunnel;
  @Nullable private final Funnel showFunnel;
  private final SystemLayer layer;
  private final AdNetwork network;
  private final AdType adType;
  private final EventType eventType;
  private final Map<String, Object> extras;

  @SafeVarargs
  public LogEntry(Date date, @Nullable Funnel loadFunnel, @Nullable Funnel showFunnel, SystemLayer layer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
    this.date = date;
    this.loadFunnel = loadFunnel;
    this.showFunnel = showFunnel;
    this.layer = layer;
    this.network = network;
    this.adType = adType;
    this.eventType = eventType;
    // An ArrayMap keyed by pair.first, so when two pairs share a key, the later one overwrites the
    // earlier.
    this.extras = new ArrayMap<>();
    for(Pair<String, Object> pair : extras) {
      // Null values are stored as empty strings, so the map never holds null. For example,
      // Pair("reason", null) is rendered as "reason":"".
      this.extras.put(pair.first, pair.second != null ? pair.second : "");
    }
  }

  public Date getDate() {
    return date;
  }

  public SystemLayer getLayer() {
    return layer;
  }

  public AdNetwork getNetwork() {
    return network;
  }

  public AdType getAdType() {
    return adType;
  }

  public EventType getEventType() {
    return eventType;
  }

  /**
   * Returns the live map, not a copy, so changes a caller makes show up in later toLogString
   * output.
   */
  public Map<String, Object> getExtras() {
    return extras;
  }

  @Nullable
  public Funnel getLoadFunnel() {
    return loadFunnel;
  }

  @Nullable
  public Funnel getShowFunnel() {
    return showFunnel;
  }

  public String toLogString() {
    // The date and funnels are not included. With layer PROVIDER, network AdMob, type BANNER and
    // extras {"code":"3"}, the output is "PROVIDER, AdMob, BANNER, <event type> {"code":"3"}".
    return String.format("%s, %s, %s, %s ", layer, network, adType, eventType) + gson.toJson(extras);
  }
}
