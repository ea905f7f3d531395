/*
 * Marks a banner provider as a mediator without adding members.
 */
package com.cydero.ads.banner.interfaces;

public interface BannerAdMediator extends BannerAdProvider {
}
