package com.dalravik.client;

/**
 * What a caller hands to audio_engine_native.SetEventCallback. The engine's replies and notices
 * arrive here on the poll, on the Looper of the thread that built the engine.
 */
public interface audio_engine_sink {
    /**
     * A reply to a call: type names the call, ec is its error code (0 for success).
     */
    void Respond(int type, int ec);

    /**
     * A notice: type names it, obj carries its data (a String, or an object_msg_sheet for messages).
     */
    void Notify(int type, Object obj);
}
