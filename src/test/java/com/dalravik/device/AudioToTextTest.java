/*
 * Robolectric tests that drive an AudioToText recognizer against an audio_engine_native instance,
 * and an AudioEffectEx built on an AudioRecord. The engine's event sink records every Respond and
 * Notify call into got as a short string, so a whole run of events can be compared as one list.
 * Events arrive only on the main looper, so poll advances its clock to deliver them. A recognizer
 * refuses work until init binds it to the engine handle, then runs start, writeAudio, then stop or
 * cancel.
 */
package com.dalravik.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;

import com.dalravik.client.audio_engine_native;
import com.dalravik.client.audio_engine_sink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioToTextTest {
    /**
     * One entry per sink callback, "R<type> <ec>" for Respond and "N<type> <obj>" for Notify, in
     * delivery order.
     */
    private final List<String> got = new ArrayList<>();
    private final audio_engine_native engine = new audio_engine_native();
    private final AudioToText stt = new AudioToText(new ContextRef(RuntimeEnvironment.getApplication()));

    private String poll() {
        // Cleared first so each poll reports only the events delivered during its own 500 ms of
        // simulated main-looper time.
        got.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return got.toString();
    }

    @Test
    public void theFinalTextAndStatusReachTheEngine() {
        engine.SetEventCallback(new audio_engine_sink() {
            public void Respond(int type, int ec) {
                got.add("R" + type + " " + ec);
            }

            public void Notify(int type, Object obj) {
                got.add("N" + type + " " + obj);
            }
        });
        // Before init no engine is bound: start returns 2 and writeAudio returns -1.
        assertEquals(2, stt.start());
        assertEquals(-1, stt.writeAudio(4096));
        // The engine's GetInner handle is what routes later results to the sink set above.
        stt.init(engine.GetInner());
        assertEquals(0, stt.start());
        assertEquals(0, stt.writeAudio(4096));
        // 4096 + 800 = 4896 bytes in total; at 16 bytes per millisecond that is the 306 ms in the
        // final text below.
        assertEquals(0, stt.writeAudio(800));
        stt.stop();
        // A completed session gives Respond type 8 with codes 16 then 17, then Notify 107 carrying
        // the result text.
        assertEquals("[R8 16, R8 17, N107 heard 4896 bytes (306 ms) of audio]", poll());
        assertEquals("heard 4896 bytes (306 ms) of audio", stt.getResult());
        assertEquals(0, stt.start());
        // A second start while a session is running must fail.
        assertTrue(stt.start() != 0);
        stt.writeAudio(16);
        stt.cancel();
        // After cancel, writes are refused.
        assertTrue(stt.writeAudio(16) != 0);
        // A cancelled session ends with code 15 instead of 17 and sends no text notification.
        assertEquals("[R8 16, R8 15]", poll());
    }

    @Test
    public void echoCancellerSwitchesUntilReleased() {
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        AudioEffectEx fx = new AudioEffectEx(rec);
        // While the effect is live, setEnabled returns true for both on and off.
        assertTrue(fx.setEnabled(true));
        assertTrue(fx.setEnabled(false));
        fx.release();
        // Once released, setEnabled returns false, and a second release must not throw.
        assertFalse(fx.setEnabled(true));
        fx.release();
    }
}
