/*
 * Stand-in for the sign-in service's client (com.snaillogin.SnailLoginManager) together with the
 * service itself: its state is the public static fields below, which a test or an example sets,
 * and every reply is JSON built from that state and from the phone (SIM id, line number and phone
 * type from the real TelephonyManager). Replies come at once on the calling thread. Without a
 * network connection (the real ConnectivityManager) the service can't be queried: the call fails.
 */
package com.snaillogin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.snaillogin.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SnailLoginManager {

    private static final String TAG = "SnailLoginManager";

    /** The quick type of a login through the uplink SMS channel. */
    public static final int QUICK_TYPE_UPLINK = 1;

    /** Whether the uplink SMS channel is open (init's sendState 1, else 0). */
    public static boolean uplinkOpen = true;
    /** Whether quick registration is allowed (init's receiveState 1, else 0). */
    public static boolean quickRegisterAllowed = true;
    /** The service's number that receives the uplink SMS. */
    public static String targetNumber = "10690000";
    /** Accounts: mobile to account id (aid). */
    public static final Map<String, String> accounts = new HashMap<>();
    /** SIMs bound by a one-key login: SIM id to mobile. */
    public static final Map<String, String> boundSims = new HashMap<>();
    /** Uplink SMS received and not yet used by a login: SIM id (the SMS text) to sender number. */
    public static final Map<String, String> receivedSms = new HashMap<>();
    /** The account id the next quick registration gets. */
    public static int nextAid = 20001;

    /** The application context of the client's last call. */
    public static Context context;

    private static boolean logOpen;

    private SnailLoginManager() {
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    /**
     * msgcode 1 with data[0] = {sendSms, sendState, receiveState, targetNumber}; sendSms is false
     * once this SIM was bound. Without a SIM id the service cannot tell the phone: msgcode 0.
     */
    public static void oneKeyLoginInit(Activity activity, SnailSDK.Callback callback) {
        if (unreachable(activity, callback)) {
            return;
        }
        String sim = simOf(activity);
        JSONObject jo = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            if (!sim.isEmpty()) {
                JSONObject state = new JSONObject();
                state.put("sendSms", !boundSims.containsKey(sim));
                state.put("sendState", uplinkOpen ? 1 : 0);
                state.put("receiveState", quickRegisterAllowed ? 1 : 0);
                state.put("targetNumber", targetNumber);
                data.put(state);
            }
            jo.put("msgcode", sim.isEmpty() ? 0 : 1);
            jo.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(callback, true, jo.toString(), null);
    }

    /**
     * Sends the phone's SMS, carrying the SIM id, to the given number. When that number is the
     * service's, the channel is open and the phone has a line number, the service receives it
     * from that number, in place of any earlier SMS of this SIM.
     */
    public static void oneKeyLoginSend(Activity activity, String sendParam, SnailSDK.Callback callback) {
        if (TextUtils.isEmpty(sendParam)) {
            reply(callback, false, message(0, "no target number"), "短信发送号码为空");
            return;
        }
        String sim = simOf(activity);
        SmsManager.getDefault().sendTextMessage(sendParam, null, sim, null, null);
        String sender = telephony().getLine1Number();
        receivedSms.remove(sim);
        if (sendParam.equals(targetNumber) && uplinkOpen && !TextUtils.isEmpty(sender)) {
            receivedSms.put(sim, sender);
        }
        reply(callback, true, message(1, "sent to " + sendParam), null);
    }

    /**
     * {mobile, uuidAuth, aid, mobileType}: the sender of this SIM's SMS ("" until it arrived),
     * whether the SMS carried this SIM's id, that mobile's account ("" for none), the phone type.
     */
    public static void oneKeyLoginPre(Activity activity, SnailSDK.Callback callback) {
        if (unreachable(activity, callback)) {
            return;
        }
        String sim = simOf(activity);
        String mobile = receivedSms.containsKey(sim) ? receivedSms.get(sim) : "";
        String aid = accounts.containsKey(mobile) ? accounts.get(mobile) : "";
        JSONObject jo = new JSONObject();
        try {
            jo.put("mobile", mobile);
            jo.put("uuidAuth", receivedSms.containsKey(sim));
            jo.put("aid", aid);
            jo.put("mobileType", mobile.isEmpty() ? "" : phoneType(telephony().getPhoneType()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(callback, true, jo.toString(), null);
    }

    /**
     * Logs in the account of the mobile this SIM's SMS confirmed and binds the SIM to it.
     */
    public static void oneKeyLogin(Activity activity, SnailSDK.Callback callback) {
        String sim = simOf(activity);
        String mobile = receivedSms.get(sim);
        if (mobile == null) {
            reply(callback, false, message(0, "mobile not confirmed"), "手机号未验证");
        } else if (!accounts.containsKey(mobile)) {
            reply(callback, false, message(0, "no account"), "该手机号未注册");
        } else {
            receivedSms.remove(sim);
            boundSims.put(sim, mobile);
            reply(callback, true, loginReply(mobile), null);
        }
    }

    /**
     * Logs in the account bound to the given SIM id.
     */
    public static void oneKeyLogin(Activity activity, int quickType, String imsi,
                                   SnailSDK.Callback callback) {
        String mobile = boundSims.get(imsi);
        if (quickType != QUICK_TYPE_UPLINK) {
            reply(callback, false, message(0, "unknown quick type"), "不支持的登录方式");
        } else if (mobile == null || !accounts.containsKey(mobile)) {
            reply(callback, false, message(0, "unknown SIM"), "该SIM卡未绑定账号");
        } else {
            reply(callback, true, loginReply(mobile), null);
        }
    }

    /**
     * Registers an account for the mobile this SIM's SMS confirmed, binds the SIM and logs it in.
     */
    public static void oneKeyRegister(Activity activity, String mobile, SnailSDK.Callback callback) {
        String sim = simOf(activity);
        if (!quickRegisterAllowed) {
            reply(callback, false, message(0, "quick registration closed"), "快速注册已关闭");
        } else if (mobile == null || !mobile.equals(receivedSms.get(sim))) {
            reply(callback, false, message(0, "mobile not confirmed"), "手机号未验证");
        } else if (accounts.containsKey(mobile)) {
            reply(callback, false, message(0, "already registered"), "该手机号已注册");
        } else {
            accounts.put(mobile, String.valueOf(nextAid++));
            receivedSms.remove(sim);
            boundSims.put(sim, mobile);
            reply(callback, true, loginReply(mobile), null);
        }
    }

    private static boolean unreachable(Activity activity, SnailSDK.Callback callback) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return false;
        }
        reply(callback, false, message(0, "no network connection"), "网络连接失败");
        return true;
    }

    private static String simOf(Activity activity) {
        context = activity.getApplicationContext();
        return CommonUtil.getUUIDBySim();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String phoneType(int type) {
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "";
        }
    }

    /** A new session for the account of the mobile. */
    private static String loginReply(String mobile) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgcode", 1);
            jo.put("aid", accounts.get(mobile));
            jo.put("account", mobile);
            jo.put("sessionId", UUID.randomUUID().toString());
            jo.put("quickType", QUICK_TYPE_UPLINK);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo.toString();
    }

    private static String message(int msgcode, String msg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgcode", msgcode);
            jo.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo.toString();
    }

    private static void reply(SnailSDK.Callback callback, boolean isSuccess, String result,
                              String toastMessage) {
        if (logOpen) {
            Log.d(TAG, isSuccess + " " + result);
        }
        callback.onCallback(isSuccess, result, new String[0], toastMessage);
    }
}
