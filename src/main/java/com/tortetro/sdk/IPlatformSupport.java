/*
 * Declares the contract between the host and a channel adapter. Every callback takes an untyped
 * Object[] whose slot layout is fixed by the implementing class, and onChannelhasSwitchAccount is
 * the only method that returns a value.
 */
package com.tortetro.sdk;

public interface IPlatformSupport {
	void onActivityResult(Object[] obj);

	void onStart(Object[] obj);

	void onRestart(Object[] obj);

	void onPause(Object[] obj);

	void onResume(Object[] obj);

	void onStop(Object[] obj);

	void onDestroy(Object[] obj);

	void onConfigurationChanged(Object[] obj);

	void onSaveInstanceState(Object[] obj);

	void onInit(Object[] obj);

	void onLogin(Object[] obj);

	void onCreateOrderNo(Object[] obj);

	void onPay(Object[] obj);

	void onLogout(Object[] obj);

	void onEnterUserCenter(Object[] obj);

	void onExitGame(Object[] obj);

	void onSubmitLoginInfo(Object[] obj);
	
	void onCreateRole(Object[] obj);

	void onRoleLevelUp(Object[] obj);
		
	void onRoleRank(Object[] obj);

	void onRoleSubmitTask(Object[] obj);

	void onFriendNum(Object[] obj);

	void onRoleCost(Object[] obj);
	
	void onSwitchAccount(Object[] obj);

	/**
	 * CPlatformSupport answers with its isChannelSwicth flag, which is true.
	 */
	boolean onChannelhasSwitchAccount(Object[] obj);

	void onNewIntent(Object[] obj);
	
	void onLaunchSuccess(Object[] obj);
	
	void onLaunchFail(Object[] obj);
	
	void onDebug(Object[] obj);
	void onShowAnti(Object[] obj);
}
