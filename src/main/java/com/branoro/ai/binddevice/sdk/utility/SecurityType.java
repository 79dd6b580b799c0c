/*
 * Security types that select how an access point connection is configured.
 */
package com.branoro.ai.binddevice.sdk.utility;

public enum SecurityType {

    NONE,
    WEP,
    WPA
}
