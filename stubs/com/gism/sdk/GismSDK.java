// Stand-in for the Gism attribution SDK (served by no registry): logs each call and event under the tag GismSDK; the OAID comes later, on another thread.
package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.callback.onOaidGetCallback;

import java.util.UUID;

public class GismSDK {
	private static final String TAG = "GismSDK";

	public static void init(GismConfig config) {
		Log.i(TAG, "init " + config.appID + "/" + config.appName + "/" + config.appChannel);
	}

	public static void debug() {
		Log.i(TAG, "debug");
	}

	public static void onLaunchApp() {
		Log.i(TAG, "onLaunchApp");
	}

	public static void onExitApp() {
		Log.i(TAG, "onExitApp");
	}

	public static void onEvent(String event) {
		Log.i(TAG, "onEvent " + event);
	}

	public static void getOaid(onOaidGetCallback callback) {
		String oaid = UUID.randomUUID().toString();
		Log.i(TAG, "getOaid " + oaid);
		new Thread(() -> callback.onOaidGet(oaid)).start();
	}
}
