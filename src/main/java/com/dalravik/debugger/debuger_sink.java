package com.dalravik.debugger;

/**
 * What a caller hands to debuger_native.SetCallback to see the engine's debug messages.
 */
public interface debuger_sink {
    void show_message(String msg);
}
