/*
 * A provider type used as the mediator layer; it adds no methods.
 */
package com.cydero.ads.offerwall.interfaces;

public interface OfferWallMediator extends OfferWallProvider {
}
