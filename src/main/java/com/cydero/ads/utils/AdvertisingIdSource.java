/*
 * Declares a source that can supply an advertising identifier, or null when none is available.
 */
package com.cydero.ads.utils;

import android.support.annotation.Nullable;

public interface AdvertisingIdSource {
  @Nullable
  String getAdvertisingId();
}
