/*
 * Drives the uplink quick login. initOneKeyLogin asks the server for the channel state. It then
 * either logs in directly with a stored quick type and SIM identifier, or, when the upstream send
 * state is open, optionally confirms with a dialog and has an SMS sent. After a successful send,
 * polling starts 1.5 seconds later on a main-looper handler and repeats through LoginPollCallback
 * and its retry tasks, which share loginPollCount and handler with this class. It stops once a
 * number is found or the count reaches 8. Failures end the listener with end(0, code) and a
 * negative code chosen per cause.
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.localdata.sharedprefs.SharedPrefsStore;
import com.tortetro.sdkcore.login.BaseLoginRequest;
import com.tortetro.sdkcore.login.LoginState;
import com.tortetro.sdkcore.util.SdkUtil;
import com.tortetro.sdkcore.util.SdkLog;
import com.snaillogin.SnailLoginManager;
import com.snaillogin.SnailSDK;
import com.snaillogin.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上行通道，免密登录请求实现
 */
public final class OneKeyLoginRequest extends BaseLoginRequest {
    private String loginToken;

    /**
     * Created by startDelayedLogin on the main looper and reused by the poll callbacks to schedule
     * later rounds; it stays null until an SMS send has succeeded.
     */
    Handler handler;

    public OneKeyLoginRequest() {
        TAG = "UplinkLoginRequest";
    }

    /**
     * Counts poll attempts toward the limit of 8 in pollLoginState: one is added for each empty
     * reply and three for each failed request. It is set back to 0 when a number is found or the
     * limit is hit, and at most it reaches 7 + 3 = 10, well inside a byte.
     */
    byte loginPollCount = 0;

    private void startDelayedLogin(final Activity activity, final LoginCallbackListener listener) {
        // 轮询登录
        handler = new Handler(Looper.getMainLooper());
        // A new handler is created on every call, so each successful SMS send starts its own
        // polling chain.
        handler.postDelayed(new DelayedPollTask(this, activity, listener), 1500);
    }

    /**
     * Package-private so SendSmsPositiveListener can call it from the dialog; a successful send is
     * the only path that starts polling, and a failure ends with -4.
     */
    final void sendRegistrationSms(final Activity activity, final LoginCallbackListener listener) {

        SnailLoginManager.oneKeyLoginSend(activity, LoginState.getInstance().getSendParam(),
                new SnailSDK.Callback() {
                    @Override
                    public final void onCallback(boolean isSuccess, String result,
                                                 String[] objects, final String toastMessage) {
                        if (isSuccess) {
                            startDelayedLogin(activity, listener);
                        } else {
                            collectLoginFailure(context, "false", result, "注册短信发送失败");
                            SdkLog.w(TAG, "sendRegSMS failed=====" + toastMessage);
                            SdkUtil.showToast("注册短信发送失败");
                            if (listener != null) {
                                listener.end(0, -4);
                            }
                        }
                    }
                });

    }

    private void showOneKeyDialog(final Activity activity, final LoginCallbackListener listener) {
        try {
            // The resource string snail_isonekeyDialog selects the flow: 1 asks the user first,
            // and any other number sends at once. Any exception while reading or parsing it, such
            // as a non-numeric value, is caught below and also sends at once.
            int oneKeyDialog = Integer.parseInt(activity.getResources().getString(
                    SdkUtil.getResId(activity, "snail_isonekeyDialog", "string")));
            SdkLog.d("TAG", "状态码：" + oneKeyDialog);
            if (oneKeyDialog == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder
                        .setTitle(SdkUtil.getResId(activity, "snail_dialogTitle_txing", "string"))
                        .setMessage(SdkUtil.getResId(activity, "snail_sendmsg_notice", "string"))
                        .create();
                // OK sends the SMS through SendSmsPositiveListener, and No ends with -2 through
                // SendSmsNegativeListener.
                builder.setPositiveButton(
                        activity.getResources().getString(android.R.string.ok),
                        new SendSmsPositiveListener(this, activity, listener)
                );
                builder.setNegativeButton(
                        activity.getResources().getString(android.R.string.no),
                        new SendSmsNegativeListener(this, listener)
                );
                builder.show();
            } else {
                sendRegistrationSms(activity, listener);
            }
        } catch (Exception e) {
            SdkLog.w(TAG, "can not find snail_isonekeyDialog");
            SdkLog.w(TAG, e);
            sendRegistrationSms(activity, listener);
        }
    }

    /**
     * Prefixes each value with its name before passing the three strings to the login-failure log.
     * Callers pass "true" when the server answered but the content was unusable, "false" when the
     * request itself failed, and an empty string when polling ran out.
     */
    public static void collectLoginFailure(final Context context, final String isSuccess, final String result, final String message) {
        SnailLog.collectOnLoginFaild(context, "isSuccess = " + isSuccess, "result = " + result, "toastMessage = " + message);
    }

    /**
     * 初始化免密登录
     */
    public final void initOneKeyLogin(final Activity activity, final LoginCallbackListener listener) {
        SnailLoginManager.oneKeyLoginInit(activity, new SnailSDK.Callback() {
            @Override
            public final void onCallback(boolean isSuccess, String result, String[] objects,
                                         final String toastMessage) {

                if (isSuccess) {
                    try {
                        SdkLog.d("TAG", "queryState result is " + result);
                        JSONObject jo = new JSONObject(result);
                        // Only msgcode 1 with a non-empty data array is read further, and only the
                        // array's first element is used.
                        int code = jo.getInt("msgcode");
                        if (code == 1) {

                            JSONArray jsonarray = jo.getJSONArray("data");
                            if (jsonarray.length() > 0) {
                                JSONObject joData = jsonarray.getJSONObject(0);
                                boolean sendsms = joData
                                        .getBoolean("sendSms");
                                SharedPrefsStore pref = new SharedPrefsStore();
                                // A direct login needs both sendSms false from the server and a
                                // quick-login config saved locally; otherwise the SMS route is
                                // taken even when sendSms is false.
                                if (!sendsms && pref.hasOneKeyConfig()) {
                                    SdkLog.d("TAG", "begin to one key login");

                                    doOneKeyLogin(activity, pref.getQuickType(),
                                            CommonUtil.getUUIDBySim(), listener);
                                    return;
                                }

                                // The three states are saved in LoginState before sendState is
                                // checked, so they are kept even when the channel turns out to be
                                // closed; a missing key throws into the catch and ends with -7.
                                int sendState = joData.getInt("sendState");
                                int receiveState = joData.getInt("receiveState");
                                String targetNumber = joData.getString("targetNumber");// 号码
                                // 保存当前状态
                                LoginState loginState = LoginState.getInstance();
                                loginState.setReceiveState(receiveState);
                                loginState.setSendState(sendState);
                                loginState.setTargetNumber(targetNumber);

                                SdkLog.d("TAG", "begin to send sms");
                                // sendState 1 means the upstream channel is open; any other value
                                // ends with -6 and no SMS is sent.
                                if (sendState == 1) {

                                    showOneKeyDialog(activity, listener);
                                } else {
                                    collectLoginFailure(context, "true", result, "上行通道已关闭");
                                    SdkUtil.showToast("上行通道已关闭");

                                    if (listener != null) {
                                        listener.end(0, -6);
                                    }

                                }
                            } else {
                                // An empty data array shows code 1071 and reports -7, the same
                                // listener code as the parse failure in the catch, which shows 107
                                // instead.
                                collectLoginFailure(context, "true", result, "服务器返回数据异常" + SdkUtil.formatCode(1071));
                                SdkUtil.showToast("服务器返回数据异常"
                                        + SdkUtil.formatCode(1071));

                                if (listener != null) {
                                    listener.end(0, -7);
                                }

                            }
                        } else {
                            // Any msgcode other than 1 ends with -8.
                            collectLoginFailure(context, "true", result, "服务器返回数据异常操作失败");
                            SdkUtil.showToast("操作失败");

                            if (listener != null) {
                                listener.end(0, -8);
                            }

                        }

                    } catch (final Exception e) {
                        SnailLog.collectOnCatchError(activity, e);
                        e.printStackTrace();
                        SdkUtil.showToast("服务器返回数据异常"
                                + SdkUtil.formatCode(107));

                        if (listener != null) {
                            listener.end(0, -7);
                        }

                    }

                } else {
                    // Here the request failed outright, so the server's own toastMessage is shown
                    // and -9 is reported.
                    collectLoginFailure(context, "false", result, toastMessage);
                    SdkUtil.showToast(toastMessage);

                    if (listener != null) {
                        listener.end(0, -9);
                    }

                }

            }

        });
    }

    /**
     * 是否可以进行快速注册
     */
    static boolean isOneKeyAvailable(final String mobileType) {
        // Both conditions must hold: for example mobileType "4G" with a flag of 0 returns false,
        // and a null or empty type returns false before the flag is read.
        return !TextUtils.isEmpty(mobileType) && LoginState.getInstance().getQuickRegisterFlag() == 1;
    }

    /**
     * 轮询免密通道登录状态
     */
    public final void pollLoginState(final Activity activity, final LoginCallbackListener listener) {

        // Poll counts 0 to 7 send a query; 8 or more resets the count and ends with -10. With only
        // failed requests, PollBackoffTask raises the count from 0 to 3, 6 and 9, so three queries
        // go out and the fourth call stops.
        if (loginPollCount < 8) {
            SnailLoginManager.oneKeyLoginPre(activity,
                    new LoginPollCallback(this, activity, listener));
        } else {
            // 停止轮询
            loginPollCount = 0;
            collectLoginFailure(context, "", "未轮询到服务器结果", "快速注册失败");

            SdkUtil.showToast("快速注册失败");


            if (listener != null) {
                listener.end(0, -10);
            }

        }
    }

    /**
     * 上行登录
     */
    public final void doOneKeyLogin(final Activity activity, final String quick_type,
                                    final String imsi, final LoginCallbackListener listener) {
        try {
            // parseInt throws NumberFormatException for a null or non-numeric quick_type before
            // any request is made, and the catch turns it into -11.
            SnailLoginManager.oneKeyLogin(activity, Integer.parseInt(quick_type), imsi,
                    new SnailSDK.Callback() {
                        @Override
                        public final void onCallback(boolean isSuccess, String result,
                                                     String[] objects, final String toastMessage) {
                            if (isSuccess) {
                                handleLoginResult(activity, result, true, false, "", "", false, listener);
                            } else {

                                collectLoginFailure(context, "false", result, toastMessage);
                                SdkUtil.showToast(toastMessage);
                                if (listener != null) {
                                    listener.end(0, -11);
                                }

                            }
                        }
                    });
        } catch (Exception e) {
            SnailLog.collectOnCatchError(activity, e);
            SdkUtil.showToast("登录失败");
            if (listener != null) {
                listener.end(0, -11);
            }

        }
    }

    /**
     * 快速登录
     */
    public final void startOneKeyLogin(final Activity activity, final LoginCallbackListener listener) {
        // Called by LoginPollCallback once a number with an account is found; unlike doOneKeyLogin
        // it passes no quick type or SIM identifier.
        SnailLog.loginStartTime = System.currentTimeMillis();
        SnailLoginManager.setLogOpen(true);

        SnailLoginManager.oneKeyLogin(activity, new OneKeyLoginCallback(this, activity, listener));
    }

    // 供同包内的回调类调用父类的登录结果处理
    final void finishOneKeyLogin(final Activity activity, final String result, final LoginCallbackListener listener) {
        // The arguments match doOneKeyLogin's success path, so both login routes end in the same
        // result handling.
        handleLoginResult(activity, result, true, false, "", "", false, listener);
    }

}
