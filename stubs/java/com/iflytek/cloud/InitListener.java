/*
 * Stand-in for InitListener of the com.iflytek.cloud speech SDK (served by no registry): told
 * when a SpeechRecognizer has been set up.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
