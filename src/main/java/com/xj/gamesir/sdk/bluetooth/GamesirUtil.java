/*
 * Holds one shared constant, the log tag string GamesirSDK.
 */
package com.xj.gamesir.sdk.bluetooth;

public class GamesirUtil {
    public static final String LOGTAG = "GamesirSDK";
}
