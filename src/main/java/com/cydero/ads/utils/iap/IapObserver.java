/*
 * Process-wide relay for in-app purchase events. Listeners register on the lazily created shared
 * instance, and postIapEvent passes each event synchronously, on the caller's thread, to every
 * listener registered at that moment.
 */
package com.cydero.ads.utils.iap;

import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;

public class IapObserver {

  private static IapObserver instance = null;
  /**
   * As a set, it ignores a listener that is added twice. Iteration runs over a snapshot, so a
   * listener may add or remove listeners during notification without a
   * ConcurrentModificationException.
   */
  CopyOnWriteArraySet<IapEventListener> iapEventListeners = new CopyOnWriteArraySet<>();

  public static IapObserver getInstance() {
    if (instance == null) {
      instance = new IapObserver();
    }
    return instance;
  }

  public void addIapEventListener(@NotNull IapEventListener iapEventListener) {
    iapEventListeners.add(iapEventListener);
  }

  public void removeIapEventListener(@NotNull IapEventListener iapEventListener) {
    iapEventListeners.remove(iapEventListener);
  }

  private void notifyIapEventListeners(String storeSku, String gameSku, int amountUsCents, String currencyCode) {
    // If a listener throws, the exception reaches postIapEvent's caller and the listeners after it
    // are not called.
    for (IapEventListener iapEventListener : iapEventListeners) {
      iapEventListener.reportIapEvent(storeSku, gameSku, amountUsCents, currencyCode);
    }
  }

  public void postIapEvent(String storeSku, String gameSku, int amountUsCents, String currencyCode) {
    notifyIapEventListeners(storeSku, gameSku, amountUsCents, currencyCode);
  }
}
