package com.tortetro.sdkcore.localdata.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortetro.sdkcore.util.SdkUtil;

/**
 * The SDK's SharedPreferences, in the application context held by SdkUtil. Keeps the one-key
 * config written when a one-key login succeeds.
 */
public final class SharedPrefsStore {

    private static final String PREFS_NAME = "snail_sdk_config";
    private static final String KEY_QUICK_TYPE = "one_key_quick_type";

    private final SharedPreferences prefs;

    public SharedPrefsStore() {
        prefs = SdkUtil.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasOneKeyConfig() {
        return !TextUtils.isEmpty(getQuickType());
    }

    public String getQuickType() {
        return prefs.getString(KEY_QUICK_TYPE, null);
    }

    public void saveOneKeyConfig(String quickType) {
        prefs.edit().putString(KEY_QUICK_TYPE, quickType).apply();
    }
}
