/*
 * Stand-in for RecognizerResult of the com.iflytek.cloud speech SDK (served by no registry): the
 * text of one result.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mText;

    public RecognizerResult(String text) {
        mText = text;
    }

    public String getResultString() {
        return mText;
    }
}
