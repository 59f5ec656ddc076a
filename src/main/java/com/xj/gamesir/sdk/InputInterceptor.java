package com.xj.gamesir.sdk;

public class InputInterceptor {
    /**
     * Whether the custom key map is applied. CustomKeyMapView shows it on its enable button and
     * sets it from the stored preference after each flip; MyWindowManager sets it from there
     * when it opens the window.
     */
    public static boolean enableKeyCustMap = false;
}
