/*
 * Small static helpers for the channel id, debug logging and hiding the soft keyboard.
 */
package com.belsano.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class NBUtils {
	/**
	 * 渠道号：meta-data NB_CHID，没有时为""
	 */
	public static String getCHID(Context context) {
		try {
			Object chid = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("NB_CHID");
			// String.valueOf turns non-string meta-data, such as a number, into text.
			return chid == null ? "" : String.valueOf(chid);
		} catch (Exception e) {
			return "";
		}
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void hiddenKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the activity's window must already exist.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
