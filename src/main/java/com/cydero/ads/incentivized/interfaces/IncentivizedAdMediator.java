/*
 * Marks an incentivized provider that mediates; it adds no members.
 */
package com.cydero.ads.incentivized.interfaces;

public interface IncentivizedAdMediator extends IncentivizedAdProvider {
}
