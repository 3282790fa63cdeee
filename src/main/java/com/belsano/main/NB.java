/*
 * Singleton that holds the game's activity and login listener, and copies launch settings from the
 * app's meta-data. init must come before login(), because the account views, storage and HTTP
 * helpers all read the activity from here. The listener is called through Passport.loginSuccess
 * when an account signs in.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * SDK入口：游戏调用init(activity, listener)，再调用login()
 */
public class NB {
	private static NB sInstance = new NB();

	public String mParentUrl = "";
	private Activity mActivity;
	private LoginListener mListener;
	/**
	 * Stays false unless NB_PHONE_LOGIN is present and true.
	 */
	private boolean mPhoneLogin = false;
	/**
	 * Never set by init; only setPhoneReg changes it, and the value survives later init calls on
	 * this singleton.
	 */
	private boolean mPhoneReg = false;

	public interface LoginListener {
		void onLoginSuccess(String uid, String token, boolean isNewUser, String mobile);
	}

	public static NB getInstance() {
		return sInstance;
	}

	/**
	 * meta-data: NB_PHONE_LOGIN 手机登录模式, NB_PARENT_URL 家长监护地址, NB_SDK_HOST 账号服务器地址
	 */
	public void init(Activity activity, LoginListener listener) {
		// Each init replaces the activity and listener, so only the most recent caller is
		// notified.
		mActivity = activity;
		mListener = listener;
		// If reading meta-data fails, for example when the bundle is null, the error is logged and
		// earlier values are kept, such as SDK_HOST staying "".
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			mPhoneLogin = meta.getBoolean("NB_PHONE_LOGIN");
			mParentUrl = meta.getString("NB_PARENT_URL", "");
			// This sets the shared static host for every later request.
			PassportConst.SDK_HOST = meta.getString("NB_SDK_HOST", "");
		} catch (Exception e) {
			Log.e("NB", "init异常:" + e.toString());
		}
	}

	public void login() {
		Passport.getInstance().showLoginView();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public LoginListener getListener() {
		return mListener;
	}

	public boolean isPhoneLogin() {
		return mPhoneLogin;
	}

	public boolean isPhoneReg() {
		return mPhoneReg;
	}

	public void setPhoneReg(boolean phoneReg) {
		mPhoneReg = phoneReg;
	}
}
