/*
 * Tags which layer produced a log entry: SYSTEM, MEDIATOR or PROVIDER.
 */
package com.cydero.ads.utils.logging.enums;

@SuppressWarnings("unused")
public enum SystemLayer {
    SYSTEM,
    MEDIATOR,
    PROVIDER
}
