/*
 * Stand-in for SpeechError of the com.iflytek.cloud speech SDK (served by no registry): an error
 * code with its description, as RecognizerListener.onError receives it.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
