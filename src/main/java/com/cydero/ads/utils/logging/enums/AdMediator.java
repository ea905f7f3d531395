/*
 * Lists the mediator values a log can name: None or MoPub.
 */
package com.cydero.ads.utils.logging.enums;

@SuppressWarnings("unused")
public enum AdMediator {
    None,
    MoPub
}
