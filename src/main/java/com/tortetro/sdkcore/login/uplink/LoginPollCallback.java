/*
 * Handles each answer to a login-state poll and decides whether to poll again, stop with an error
 * code, log in, or register. A failed request schedules a PollBackoffTask, and a success with no
 * mobile number schedules a PollRetryTask, both 3 seconds later on the request's handler. That
 * handler exists only once startDelayedLogin has run. Once a number is found, the presence of an
 * account id picks login over quick registration. Paths that neither poll again nor hand off end
 * the listener with end(0, code) when a listener is given.
 */
package com.tortetro.sdkcore.login.uplink;

import android.app.Activity;
import android.text.TextUtils;

import com.tortetro.sdkcore.aas.logic.LoginCallbackListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.login.LoginState;
import com.tortetro.sdkcore.register.RegisterHelper;
import com.tortetro.sdkcore.util.SdkUtil;
import com.tortetro.sdkcore.util.SdkLog;
import com.snaillogin.SnailSDK;

import org.json.JSONObject;

final class LoginPollCallback implements SnailSDK.Callback {

    final OneKeyLoginRequest request;
    final Activity activity;
    final LoginCallbackListener listener;

    LoginPollCallback(OneKeyLoginRequest request, Activity activity, LoginCallbackListener listener) {
        this.request = request;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCallback(boolean isSuccess, String result, String[] objects,
                                 final String toastMessage) {
        // isSuccess only says the request itself worked; false goes to the backoff branch below,
        // which counts as three attempts at once, while true still needs a mobile number in the
        // reply.
        if (isSuccess) {
            try {
                SdkLog.d("TAG", "loop result is " + result);
                JSONObject jo = new JSONObject(result);
                String telephone = jo.getString("mobile");
                // An empty number means there is no result yet; PollRetryTask adds one to the poll
                // count, so with the limit of 8 a run of empty replies from a count of 0 makes at
                // most eight queries.
                if (TextUtils.isEmpty(telephone)) {
                    // 未获得手机号时，3秒后再次查询
                    request.handler
                            .postDelayed(new PollRetryTask(this), 3000);
                } else {

                    // getBoolean throws if uuidAuth is absent, which lands in the catch below and
                    // ends with -7.
                    boolean uuidAuth = jo.getBoolean("uuidAuth");
                    if (!uuidAuth) {
                        OneKeyLoginRequest.collectLoginFailure(request.context, "true", result, "快速登录状态已过期，请于账号登录后再使用");
                        SdkUtil.showToast("快速登录状态已过期，请于账号登录后再使用");

                        if (listener != null) {
                            listener.end(0, -19);
                        }

                        return;
                    }
                    // 停止轮询
                    request.loginPollCount = 0;

                    // The poll count was just reset to 0, so a later polling run on this request
                    // starts fresh; the number then goes into the shared LoginState before the
                    // login or registration branch runs.
                    LoginState.getInstance().setMobile(telephone);
                    String aid = jo.getString("aid");
                    LoginState.getInstance().setMobileConfirmed(true);

                    // A non-empty aid means the number already has an account, so the flow logs
                    // in; otherwise it tries quick registration with the same number.
                    if (!TextUtils.isEmpty(aid)) {

                        // do上行登录
                        request.startOneKeyLogin(activity, listener);
                    } else {
                        // do 注册逻辑
                        String mobileType = jo.getString("mobileType");// 手机网络类型
                        // Registration needs both a reported network type and the quick-register
                        // flag equal to 1; for example an empty mobileType ends with -20 whatever
                        // the flag is.
                        if (OneKeyLoginRequest.isOneKeyAvailable(mobileType)) {
                            new RegisterHelper().quickRegister(activity, telephone, false, listener);
                        } else {
                            OneKeyLoginRequest.collectLoginFailure(request.context, "true", result, "无法完成快速注册");

                            SdkUtil.showToast("无法完成快速注册");
                            if (listener != null) {
                                listener.end(0, -20);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Any JSON parse or missing-key error, and any exception thrown synchronously by
                // the login or register calls above, ends here with -7 and the displayed code 106.
                SnailLog.collectOnCatchError(activity, e);
                e.printStackTrace();
                SdkUtil.showToast("服务器返回数据异常"
                        + SdkUtil.formatCode(106));

                if (listener != null) {
                    listener.end(0, -7);
                }

            }
        } else {
            // 轮询失败即未轮询到服务器返回结果,启动等待轮询
            request.handler.postDelayed(
                    new PollBackoffTask(this), 3000);
        }
    }

}
