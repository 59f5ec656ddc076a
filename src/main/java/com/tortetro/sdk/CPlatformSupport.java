/*
 * Bridges a host's untyped lifecycle and account/payment events to the SnailCommplatform SDK and
 * BillingService. Each callback takes an Object[] whose slot 0 is usually the Activity, casts or
 * parses the other slots by position, and forwards them to the SDK. Results come back
 * asynchronously through SDK listeners, which report to the SnailAnySDKListener stored by onInit.
 * onInit must therefore run before the login, pay or logout listeners fire, because they read that
 * listener and the preferences onInit opens. onCreateOrderNo stores serverId, and onPay later
 * reuses it.
 */
package com.tortetro.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.snail.billing.BillingService;
import com.snail.billing.PaymentOrderCallback;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.mobilesdk.OnCommitCallback;
import com.tortetro.mobilesdk.OnInitCompleteListener;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.OnLogoutListener;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.entry.SnailAppInfo;
import com.tortetro.mobilesdk.entry.SnailBuyInfo;
import com.tortetro.mobilesdk.open.OnAntiAddictionListener;
import com.tortetro.mobilesdk.open.OnCloseListener;

public class CPlatformSupport implements IPlatformSupport {

    private static final String TAG = "appstore";

    /**
     * Created on the first getInstance call. The public constructor can also create other
     * instances, which share every static field but get their own buyInfo and serverId.
     */
    private static CPlatformSupport staInst = null;

    protected static boolean isAccessTokenValid = true;

    /**
     * Read from the SNAIL_DEBUG_MODE meta-data in onInit, which also decides the LogTool level;
     * onDebug can overwrite it later.
     */
    private static boolean mDebugMode = false;
    /**
     * Set to true once a successful login or account switch has created the floating view.
     */
    static boolean smIsCreatedFloatView = false;

    /**
     * Default for APPID; it is kept only if the meta-data lookup throws before the assignment, for
     * example when metaData is null.
     */
    private static int snailAppId = 0;
    private static String snailAppKey = "";
    private static int torteTroId = 54;
    /**
     * Written by onSubmitLoginInfo and onCreateRole and read by onRoleLevelUp; it is null until
     * one of those two runs.
     */
    private static String strRoleName;


	private static boolean isChannelSwicth = true;
	/**
	 * Receives every login, logout, pay and order result; it is assigned in onInit.
	 */
	private static SnailAnySDKListener snailAnySDKListener;
	 /**
	  * Private preferences opened in onInit; the login callback keeps the last uin under tmpUid
	  * and the isfirst flag here.
	  */
	 private static SharedPreferences sp;

    /**
     * Fixed partner id passed to BillingService.createOrderNo.
     */
    private final String PARTNERID = "630";
    /**
     * Set by onCreateOrderNo and used as the pay description in onPay; it stays empty if onPay
     * runs first.
     */
    private String serverId = "";
    /**
     * One object is reused by every onPay call, each of which overwrites its serial, product,
     * price and description.
     */
    SnailBuyInfo buyInfo;
    int payError = 0;

    public static CPlatformSupport getInstance() {
        if (staInst == null) {
            staInst = new CPlatformSupport();
        }

        return staInst;
    }

    public CPlatformSupport() {
        buyInfo = new SnailBuyInfo();
    }

    /**
     * Sets screen orientation 0 once init completes, whatever the result code; the code is only
     * logged.
     */
    private static final OnInitCompleteListener smOninitComplateListener = new OnInitCompleteListener() {
        @Override
        public void onComplete(int code) {
            SnailCommplatform.getInstance().snailSetScreenOrientation(0);
            Log.w(TAG, "snailInit callback code=" + code);
        }

    };

    /**
     * Maps result 0 to success, -2005 to failure and -2002 to cancel; any other code reaches no
     * listener method.
     */
    private static OnPayProcessListener smOnPayProcessListn = new OnPayProcessListener() {
        @Override
        public void finishPayProcess(int code) {
            switch (code) {
                case 0:
                    Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_SUCCESS");
                    snailAnySDKListener.onPaySuccess("");
                    break;
                case -2005:
                    Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE");
                    snailAnySDKListener.onPayFail("");
                    break;
                case -2002:
                    Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL");
                    snailAnySDKListener.onPayCancel("");
                    break;
            }
        }

    };

	 @Override
	 public void onActivityResult(Object[] obj) {
	 }

	 @Override
	 public void onStart(Object[] obj) {
	 }

	 @Override
	 public void onRestart(Object[] obj) {
	 }

	 @Override
	 public void onPause(Object[] obj) {
		 SnailCommplatform.getInstance().snailOnPause();
	 }

	 @Override
	 public void onResume(Object[] obj) {
		 SnailCommplatform.getInstance().snailOnResume();
	 }

	 @Override
	 public void onStop(Object[] obj) {
	 }

	 @Override
	 public void onDestroy(Object[] obj) {
		 // The Activity is needed to remove the floating view, which happens before the SDK's own
		 // destroy call.
		 Activity activity = (Activity) obj[0];
		 SnailCommplatform.getInstance().destoryFloatView(activity);
		 SnailCommplatform.getInstance().snailOnDestroy();
		 
	 }

	 @Override
	 public void onConfigurationChanged(Object[] obj) {
	 }

	 @Override
	 public void onSaveInstanceState(Object[] obj) {
	 }
	
	 @Override
	 public void onInit(Object[] obj) {
		 Activity activity = (Activity) obj[0];
		 // The preferences file is opened before anything else so the login callback can read and
		 // write it.
		 sp = activity.getSharedPreferences("SNAIL_JYYD_ISLOGIN",Activity.MODE_PRIVATE);
		 snailAnySDKListener = (SnailAnySDKListener) obj[1];
		 // Auto real-name is turned off here before init, and onLogin turns it off again before
		 // every login.
		 SnailCommplatform.getInstance().setAutoRealName(false);
	
		 try {
		 ApplicationInfo ai= activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
		 // getString yields null for a missing APPKEY; a null metaData throws inside the try and
		 // leaves every default in place.
		 snailAppId = ai.metaData.getInt("APPID");
		 snailAppKey = ai.metaData.getString("APPKEY");
		 torteTroId = ai.metaData.getInt("SNAIL_GAME_ID");
		 mDebugMode = ai.metaData.getBoolean("SNAIL_DEBUG_MODE");
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	
		 // This only lowers LogTool to ERROR when debug is off; nothing here raises it.
		 if (!mDebugMode) {
		 LogTool.LEVEL = Log.ERROR;
		 }
	
		 SnailAppInfo appInfo = new SnailAppInfo();
		 appInfo.setAppId(snailAppId);
		 appInfo.setAppKey(snailAppKey);
		 SnailCommplatform.getInstance().snailInit(activity, appInfo, smOninitComplateListener);
		 // Registered once at init, so every logout the SDK reports reaches onLogoutSuccess
		 // through this listener.
		 SnailCommplatform.getInstance().snailSetLogoutListener(new OnLogoutListener() {
				
				@Override
				public void result() {
					snailAnySDKListener.onLogoutSuccess("");
					Log.d(TAG, "snailSetLogoutListener==");
				}
			});
	 }
	
	 @Override
	 public void onLogin(Object[] obj) {

		 final Activity activity = (Activity) obj[0];
		 SnailCommplatform.getInstance().setAutoRealName(false);
		 SnailCommplatform.getInstance().snailLogin(activity, new OnLoginProcessListener() {
			
					@Override
					public void finishLoginProcess(int code) {
						Log.d(TAG, "finishLoginProcess  code == " + code);
						if (code == 0) {
							// 登录成功
							String uin = SnailCommplatform.getInstance().getLoginUin();
		                    String sessionid = SnailCommplatform.getInstance().getSessionId();
							// Concatenated as prefix + sessionid + "," + uin; for example, session
							// "abc" and uin "42" give "#cjg_gmidabc,42".
							String loginString ="#cjg_gmid"+sessionid+","+ uin;
		                    Log.w(TAG, "login uin == " + uin);
		                    SnailCommplatform.getInstance().createFloatView(activity, true);
		                    smIsCreatedFloatView = true;
		                
		                    SharedPreferences.Editor editor = sp.edit();
		    				// isfirst is true when the uin differs from the stored tmpUid,
		    				// including the very first login when the stored default is "". It is
		    				// false when the same account logs in again. commit writes
		    				// synchronously before onLoginSuccess is called.
		    				if (!uin.equals(sp.getString("tmpUid", ""))) {
		    					editor.putString("tmpUid", uin);
		    					editor.putBoolean("isfirst", true);
		    					editor.commit();
		    				} else {
		    					editor.putString("tmpUid", uin);
		    					editor.putBoolean("isfirst", false);
		    					editor.commit();
		    				}
		    
		    				snailAnySDKListener.onLoginSuccess(uin,sessionid,loginString);
		                    
						} else if (-2 == code) {
							// 取消登录
							Log.w(TAG, "SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL"+code);
							snailAnySDKListener.onLoginCancel("");
						} else {
							// 登录失败
							Log.w(TAG, "SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_LOGIN_FAIL" + code);
							snailAnySDKListener.onLoginFail("");
						}
						
					}
		        });
		
	 }
	
	 @Override
	 public void onCreateOrderNo(Object[] obj) {
		 Activity activity = (Activity) obj[0];
			// Slots are [Activity, serverId, accountId, payType]. payType must parse as an int,
			// otherwise Integer.valueOf throws NumberFormatException.
			serverId = obj[1].toString();
			String strAccountID = obj[2].toString();
			int PayType = Integer.valueOf(obj[3].toString());
			Log.w(TAG, "onCreateOrderNo PayType==" + PayType);
	    	 // The order number arrives later in the callback and is passed to
	    	 // onPaymentCreateOrderNo with an empty second argument.
	    	 BillingService.createOrderNo(activity, PARTNERID, String.valueOf(torteTroId), serverId, strAccountID, null,
						new PaymentOrderCallback() {

							@Override
							public void onPaymentOrderCallback(String order) {

								Log.w(TAG, "order===" + order);

								snailAnySDKListener.onPaymentCreateOrderNo(order,"");

							}

						});
	
	 }
	 
	
	 @Override
	 public void onPay(Object[] obj) {

		 Activity activity = (Activity) obj[0];
			// Slots 1 to 8 are serial, productId, payType, price, productName, roleId, roleLevel
			// and extInfo. payType and price must parse as numbers or the call throws before any
			// SDK call.
			String serial = obj[1].toString();
			String productid = obj[2].toString();
			int PayType = Integer.valueOf(obj[3].toString());
			float price = Float.valueOf(obj[4].toString());
			String productName = obj[5].toString();
			String strRoleId = obj[6].toString();
			String strRoleLv = obj[7].toString();
			String strExtInfo = obj[8].toString();

			buyInfo.setSerial(serial);
			buyInfo.setProductId(productid);
			buyInfo.setProductName(productName);
			buyInfo.setProductPrice(price);
			// The description is the serverId from the most recent onCreateOrderNo.
			buyInfo.setPayDescription(serverId);

			Log.w(TAG, "serial=" + buyInfo.getSerial() + " productId=" + buyInfo.getProductId() + " productName=" + buyInfo.getProductName() + " price=" + buyInfo.getProductPrice() + " desc=" + buyInfo.getPayDescription());

			// A nonzero return means the SDK did not start the payment, and only a toast is shown.
			// The outcome of a started payment arrives through smOnPayProcessListn.
			payError = SnailCommplatform.getInstance().snailUniPay(buyInfo, activity, smOnPayProcessListn);
			if (payError != 0) {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			}
	 
	 }
	
	 @Override
	 public void onLogout(Object[] obj) {
		 
		 Activity activity = (Activity) obj[0];
		 // The logout result is not reported here; onLogoutSuccess comes from the listener
		 // registered in onInit.
		 SnailCommplatform.getInstance().snailLogout(activity);
		 Log.w(TAG, "Logout");
	 }
	 
	 @Override
	 public void onEnterUserCenter(Object[] obj) {
	 }    	
	     	    	                  
	 @Override
	 public void onExitGame(Object[] obj) {
		 
		 final Activity activity = (Activity) obj[0];
		 // The SDK shows an exit prompt. close finishes the Activity, while cancel only logs and
		 // leaves the game running.
		 SnailCommplatform.getInstance().onLogout(activity, new OnCloseListener() {
					
					
					@Override
					public void cancel() {
						  Log.d("TAG", "用户取消退出！！！！");
					}
					
					@Override
					public void close() {
					  	 Log.d("TAG", "用户退出游戏！！！！");
					  	activity.finish();
					}
				});
	 }
	 
	 @Override
	 public boolean onChannelhasSwitchAccount(Object[] obj) {
		 return isChannelSwicth;
	 }

	 @Override
	 public void onSwitchAccount(Object[] obj) {
		 // Logs the current account out and then opens login again. On success it creates the
		 // floating view and reports onLoginSuccess, like onLogin, but it does not update tmpUid
		 // or isfirst.
		 final Activity activity = (Activity) obj[0];
		 SnailCommplatform.getInstance().snailLogout(activity);
			SnailCommplatform.getInstance().snailLogin(activity, new OnLoginProcessListener() {
				@Override
				public void finishLoginProcess(int code) {
					// These stay empty unless the code is 0, so a failed or cancelled switch logs
					// an empty uin and calls no listener method.
					String uin = "";
					String sessionid = "";
					if (code == 0) {
						uin = SnailCommplatform.getInstance().getLoginUin();
						sessionid = SnailCommplatform.getInstance().getSessionId();
						String loginString ="#cjg_gmid"+sessionid+","+ uin;
						SnailCommplatform.getInstance().createFloatView(activity, true);
	                    smIsCreatedFloatView = true;
	 
	                    snailAnySDKListener.onLoginSuccess(uin,sessionid,loginString);
					}
					LogTool.w(TAG, "snailLogin callback code=" + code + ",uin=" + uin);
				}

			});
	 }
	 
	 @Override
		public void onSubmitLoginInfo(Object[] obj) {

			Activity activity = (Activity) obj[0];
			// Slots 1 to 8 are data type, roleId, roleName, level, serverId, serverName, party
			// name and a second server id. Only serverId and serverName reach the SDK, and
			// roleName is kept for later level-ups. The integer slots must still parse.
			int iDataType = Integer.valueOf(obj[1].toString());
			String strRoleId = obj[2].toString();
			strRoleName = obj[3].toString();
			int iLevel = Integer.valueOf(obj[4].toString());
			String strServrID = obj[5].toString();
			String strServrName = obj[6].toString();
			String strPartyName=obj[7].toString();
			String strServerId_= obj[8].toString();
				
			LogTool.w(TAG, "onSubmitLoginInfo strServrID=" + strServrID);

			SnailCommplatform.getInstance().snailSetGameServerInfo(strServrID, strServrName);
		}

	 /**
	  * Shared by onCreateRole and onRoleLevelUp; the SDK result is only logged.
	  */
	 private static OnCommitCallback smOnLevelUploadListn = new OnCommitCallback() {

			@Override
			public void result(int code) {
				if (code == 0) {
					Log.w(TAG, "snailLevelUpload succ");
				} else {
					Log.w(TAG, "snailLevelUpload failed");
				}
			}
		};
	 
	 @Override
		public void onCreateRole(Object[] obj) {
			Activity activity = (Activity) obj[0];
			strRoleName = obj[1].toString();
			String strRoleId = obj[2].toString();
			String strServrName = obj[3].toString();
			String strServrID = obj[4].toString();

			LogTool.w(TAG, "createRole  strServrID=" + strServrID + "|strServrName=" + strServrName + "|strRoleName=" + strRoleName);

			// Role creation is reported as a level upload with level 1.
			SnailCommplatform.getInstance().snailLevelUpload(1, strRoleName, smOnLevelUploadListn);

		}

	 @Override
		public void onRoleLevelUp(Object[] obj) {

			Activity activity = (Activity) obj[0];
			int nRoleLevel = Integer.valueOf(obj[1].toString());
			String strServrName = obj[2].toString();
			String strServrID = obj[3].toString();

			Log.w(TAG, "roleLevelUp  strServrID=" + strServrID + "|strServrName=" + strServrName + "|strRoleName=" + strRoleName);

			// The role name is the one stored by the latest onSubmitLoginInfo or onCreateRole.
			SnailCommplatform.getInstance().snailLevelUpload(nRoleLevel, strRoleName, smOnLevelUploadListn);

	 }
	 
	 private static OnCommitCallback smOnSubmitTask = new OnCommitCallback() {

			@Override
			public void result(int code) {
				if (code == 0) {
					Log.w(TAG, "snailSubmitTask succ");
				} else {
					Log.w(TAG, "snailSubmitTask failed");
				}
			}
		};

		/**
		 * String.isEmpty needs API 9 (Gingerbread), which is what this annotation declares.
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void onRoleSubmitTask(Object[] obj) {

			Activity activity = (Activity) obj[0];

			int iTaskID = Integer.valueOf(obj[1].toString());
			String strTaskName = obj[2].toString();
			String strServrID = obj[3].toString();
			String strServrName = obj[4].toString();

			// The "0" fallback only appears in the log line, because snailSubmitTask takes no
			// server id.
			if (strServrID.isEmpty())
				strServrID = "0";

			LogTool.w(TAG, "onRoleSubmitTask iTaskID=" + iTaskID + "|strTaskName=" + strTaskName + "|strServrID=" + strServrID);
			SnailCommplatform.getInstance().snailSubmitTask(iTaskID, strTaskName, smOnSubmitTask);

	 }
	 
	 private static OnCommitCallback smOnSubmitCost = new OnCommitCallback() {

			@Override
			public void result(int code) {
				if (code == 0) {
					Log.w(TAG, "snailCost succ");
				} else {
					Log.w(TAG, "snailCost failed");
				}
			}
		};

		/**
		 * Lint's NewApi warning is suppressed here for the same String.isEmpty call.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onRoleCost(Object[] obj) {
			Activity activity = (Activity) obj[0];
			int iCost = Integer.valueOf(obj[1].toString());
			String strServrID = obj[2].toString();
			String strServrName = obj[3].toString();

			if (strServrID.isEmpty())
				strServrID = "0";

			LogTool.w(TAG, "onRoleCost iCost=" + iCost + "|strServrID=" + strServrID + "|strServrName=" + strServrName);

			// Only the cost is sent; the server values are used for logging.
			SnailCommplatform.getInstance().snailCost(iCost, smOnSubmitCost);

	 }
	 
	 private static OnCommitCallback smOnRank = new OnCommitCallback() {

			@Override
			public void result(int code) {
				if (code == 0) {
					Log.w(TAG, "snailRank succ");
				} else {
					Log.w(TAG, "snailRank failed");
				}
			}
		};

	 @Override
		public void onRoleRank(Object[] obj) {
			
			Activity activity = (Activity) obj[0];
			int iRank = Integer.valueOf(obj[1].toString());
			String strServrID = obj[2].toString();
			String strServrName = obj[3].toString();

			LogTool.w(TAG, "onRoleCost iRank=" + iRank + "|strServrID=" + strServrID + "|strServrName=" + strServrName);

			// Only the rank is sent, and the result is logged by smOnRank.
			SnailCommplatform.getInstance().snailRank(iRank, smOnRank);

		 }
	 
	 private static OnCommitCallback smOnFriendNum = new OnCommitCallback() {

			@Override
			public void result(int code) {
				if (code == 0) {
					Log.w(TAG, "snailFriendNum succ");
				} else {
					Log.w(TAG, "snailFriendNum failed");
				}
			}
		};

	 @SuppressWarnings("unused")
	@Override
	 public void onFriendNum(Object[] obj) {
		 Activity activity = (Activity) obj[0];
		 // A friend count that is not an int throws here, outside the try below.
		 int iFriends = Integer.valueOf(obj[1].toString());
		 String strServrID = obj[2].toString();
		 String strServrName = obj[3].toString();

		 // Parsing the server id gates the report. For example, "12" lets the friend count
		 // through, while "s12" throws NumberFormatException, which is logged, and nothing is
		 // sent.
		 try {
			 // the server id must be numeric before the friend count is reported
			 int iServerID = Integer.valueOf(strServrID);

			 SnailCommplatform.getInstance().snailFriendNum(iFriends, smOnFriendNum);
			 LogTool.w(TAG, "onRoleCost iFriends=" + iFriends + "|strServrID=" + strServrID + "|strServrName=" + strServrName);
		 } catch (NumberFormatException ex) {
			 Log.e(TAG,ex.getMessage());
		 }
	 }
	    	
	 @Override
	 public void onLaunchSuccess(Object[] obj) {
	 }

	 @Override
	 public void onLaunchFail(Object[] obj) {
	 }
	
	 @Override
	 public void onNewIntent(Object[] obj) {
	 }

	 @Override
	 public void onDebug(Object[] obj) {
		 // obj[0] must be a Boolean. This changes only the flag, not the LogTool level that onInit
		 // already set.
		 mDebugMode = (Boolean) obj[0];
	 }

	 @Override
	 public void onShowAnti(Object[] obj) {
		 // obj[1] must be a String or the cast throws. Both anti-addiction outcomes are ignored.
		 Activity activity = (Activity)obj[0];
		 String accountId = (String)obj[1];
		 SnailCommplatform.getInstance().showAntiAddiction(activity, accountId, new OnAntiAddictionListener() {
			
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onFailure(int arg0, String arg1) {
					
				}
		 });
	 }

}
