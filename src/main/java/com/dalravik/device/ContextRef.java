package com.dalravik.device;

import android.content.Context;

/**
 * Holds the Context that AudioToText works with. Made by whoever creates AudioToText.
 */
public class ContextRef {
    private Context mContext;

    public ContextRef(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
