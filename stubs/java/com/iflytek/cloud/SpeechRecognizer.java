/*
 * Stand-in for SpeechRecognizer of the com.iflytek.cloud speech SDK (served by no registry). It
 * recognizes no speech: it keeps its parameters, runs one listening session at a time on audio
 * handed to writeAudio (16-bit mono at "sample_rate"), and its final result tells how much audio
 * it heard. Listener calls are made at once on the caller's thread.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** startListening while a session is in progress. */
    public static final int ERROR_BUSY = 20001;
    /** writeAudio with no session in progress. */
    public static final int ERROR_NOT_LISTENING = 20002;
    /** createRecognizer before SpeechUtility.createUtility. */
    public static final int ERROR_NO_UTILITY = 20003;

    private final Map<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    private long mBytes;

    private SpeechRecognizer() {
        mParams.put("sample_rate", "16000");
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer asr = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(SpeechUtility.getUtility() != null ? 0 : ERROR_NO_UTILITY);
        }
        return asr;
    }

    /**
     * Keeps the value; answers false for one it can't take. There is no microphone, so audio
     * comes only from writeAudio (audio_source -1).
     */
    public boolean setParameter(String key, String value) {
        boolean ok;
        if ("engine_type".equals(key)) {
            ok = "cloud".equals(value);
        } else if ("audio_source".equals(key)) {
            ok = "-1".equals(value);
        } else if ("result_type".equals(key)) {
            ok = "plain".equals(value);
        } else if ("sample_rate".equals(key)) {
            ok = "8000".equals(value) || "16000".equals(value);
        } else if ("request_audio_focus".equals(key)) {
            ok = "true".equals(value) || "false".equals(value);
        } else {
            ok = value != null && (!key.startsWith("vad_") || value.matches("\\d+"));
        }
        if (ok) {
            mParams.put(key, value);
        }
        return ok;
    }

    public int startListening(RecognizerListener listener) {
        if (mListener != null) {
            return ERROR_BUSY;
        }
        mListener = listener;
        mBytes = 0;
        return 0;
    }

    /**
     * The first audio of a session is its begin of speech; each call reports the level (0-30) of
     * the samples given.
     */
    public int writeAudio(byte[] data, int offset, int length) {
        if (mListener == null) {
            return ERROR_NOT_LISTENING;
        }
        if (mBytes == 0 && length > 0) {
            mListener.onBeginOfSpeech();
        }
        mBytes += length;
        long sum = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
        }
        int samples = length / 2;
        mListener.onVolumeChanged(samples > 0 ? (int) (sum * 30 / samples / 32768) : 0, data);
        return 0;
    }

    /**
     * Ends the session: onEndOfSpeech, then one final result. Does nothing with no session.
     */
    public void stopListening() {
        RecognizerListener listener = mListener;
        if (listener == null) {
            return;
        }
        mListener = null;
        listener.onEndOfSpeech();
        long ms = mBytes * 1000 / (2 * Long.parseLong(mParams.get("sample_rate")));
        listener.onResult(new RecognizerResult("heard " + mBytes + " bytes (" + ms + " ms) of audio"), true);
    }

    /**
     * Ends the session with no result.
     */
    public void cancel() {
        mListener = null;
    }
}
