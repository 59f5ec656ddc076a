/*
 * Wires an AudioToText to an audio engine's handle, feeds it half a second of audio in two writes
 * and stops it, then switches an echo canceller bound to a new AudioRecord. The calls run init,
 * start, writes, stop in that order, and the engine's sink prints what comes back once the main
 * looper is advanced. The AudioEffectEx is released before the AudioRecord it was made from.
 */
package com.dalravik.device;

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

/**
 * Plays the native engine's part: it drives AudioToText with its own handle and switches the echo
 * canceller on the AudioRecord it captures from.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextExample {
    @Test
    public void speechToText() {
        audio_engine_native engine = new audio_engine_native();
        engine.SetEventCallback(new audio_engine_sink() {
            @Override
            public void Respond(int type, int ec) {
                System.out.println("engine respond type=" + type + " cause=" + ec);
            }

            @Override
            public void Notify(int type, Object obj) {
                System.out.println("engine notify type=" + type + " text: " + obj);
            }
        });

        AudioToText stt = new AudioToText(new ContextRef(RuntimeEnvironment.getApplication()));
        stt.init(engine.GetInner());
        System.out.println("start: " + stt.start());
        // 0.5 s of 8000 Hz 16-bit audio, written as the engine does, one buffer at a time.
        System.out.println("write: " + stt.writeAudio(4096));
        // The two sizes total 4096 + 3904 = 8000; at 2 bytes a sample that is 4000 samples, half a
        // second at 8000 Hz.
        System.out.println("write: " + stt.writeAudio(3904));
        stt.stop();
        // Runs the main looper for 500 ms so anything posted for the engine's sink is delivered
        // and printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        AudioEffectEx aec = new AudioEffectEx(rec);
        System.out.println("echo canceller on: " + aec.setEnabled(true));
        aec.release();
        // Calling setEnabled after release shows what it answers once the effect is gone.
        System.out.println("echo canceller on after release: " + aec.setEnabled(true));
        rec.release();
    }
}
