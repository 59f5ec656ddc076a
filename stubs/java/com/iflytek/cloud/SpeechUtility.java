/*
 * Stand-in for SpeechUtility of the com.iflytek.cloud speech SDK (served by no registry): the
 * process-wide setup a SpeechRecognizer needs. It only keeps the parameters it was made with.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    final Context mContext;
    final String mParams;

    private SpeechUtility(Context context, String params) {
        mContext = context;
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(context, params);
        return sUtility;
    }

    static SpeechUtility getUtility() {
        return sUtility;
    }
}
