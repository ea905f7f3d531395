/*
 * Callback that receives one in-app purchase event: store and game SKUs, an amount in US cents,
 * and a currency code.
 */
package com.cydero.ads.utils.iap;

public interface IapEventListener {
  void reportIapEvent(String storeSku, String gameSku, int amountUsCents, String currencyCode);
}
