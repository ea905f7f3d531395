/*
 * Static helpers used by the ad code: detaching a view from its parent, reading a last known
 * location, checking for the UI thread, guessing tablet size from screen dimensions, and building
 * an identifier string. The only shared state is the cached location, which getLocation overwrites
 * whenever a newer fix is found.
 */
package com.cydero.ads.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Utils {
  /**
   * Keeps the most recent non-null fix, so getLocation can still return an earlier location when
   * the provider currently has none.
   */
  private static Location location;

  public static void tryRemoveViewFromParent(@Nullable View view) {
    // A null view or a parent that is not a ViewGroup leaves everything as it is.
    @Nullable ViewParent parent = view != null ? view.getParent() : null;
    if (parent != null && parent instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) parent;
      viewGroup.removeView(view);
    }
  }

  @Nullable
  public static Location getLocation(@NotNull Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Only enabled providers are listed, and only the first one is asked; if none are enabled, the
    // cached value is returned, which may be null.
    List<String> providers = locationManager.getProviders(true);
    if (providers.size() > 0) {
      Location lastKnownLocation = locationManager.getLastKnownLocation(providers.get(0));
      if (lastKnownLocation != null) {
        location = lastKnownLocation;
      }
    }
    return location;
  }

  public static boolean isOnUiThread() {
    Looper mainLooper = Looper.getMainLooper();
    Thread mainThread = mainLooper.getThread();
    Thread currentThread = Thread.currentThread();

    // The caller is on the UI thread exactly when its thread is the same object as the main
    // looper's thread.
    return mainThread == currentThread;
  }

  public static boolean isTablet(Context context) {
    // Any Throwable raised while reading the metrics produces false instead of propagating.
    try {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();

      // Physical size is pixels divided by dots per inch. For example, 1080x1920 at 480 dpi gives
      // 2.25 by 4 inches, a diagonal of about 4.59, so the result is false.
      float inchesX = metrics.widthPixels / metrics.xdpi;
      float inchesY = metrics.heightPixels / metrics.ydpi;

      double inches = Math.sqrt(Math.pow(inchesX, 2) + Math.pow(inchesY, 2));
      return inches >= 6;
    } catch (Throwable ignore) {
    }
    return false;
  }

  private static class IdentifierDto {
    // Field names become the JSON keys of the encoded identifier
    private final String u;
    private final String d;
    private IdentifierDto(String uuid, String deviceId) {
      this.u = uuid;
      this.d = deviceId;
    }
  }

  public static String identifierString(String uuid, String deviceId) {
    // A null deviceId returns the uuid unchanged. Otherwise the result is the JSON {"u":…,"d":…}
    // encoded as UTF-8 and then as Base64 with the DEFAULT flag, which wraps lines and adds a
    // trailing newline.
    String returnValue = uuid;
    if (deviceId != null) {
      Gson gson = new GsonBuilder().create();
      String jsonId = gson.toJson(new IdentifierDto(uuid, deviceId));
      returnValue = Base64.encodeToString(jsonId.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }
    return returnValue;
  }
}
