/*
 * Stand-in for RecognizerListener of the com.iflytek.cloud speech SDK (served by no registry):
 * what SpeechRecognizer.startListening reports a session's progress to.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
