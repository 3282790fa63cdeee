/*
 * Wraps GismSDK. UCInit reads an app name and a numeric id from manifest meta-data and a channel
 * from NBUtils, fills in defaults, initializes the SDK and sets the static isOpenUC flag. That
 * flag gates every later launch, exit, register, pay, upgrade and role event, so those methods do
 * nothing until UCInit has run with a non-default name, and each one logs SDK exceptions instead
 * of throwing. ucGetOaid stands apart: it returns an OAID cached in private preferences, or asks
 * the SDK and blocks for up to two seconds for the callback.
 */
package com.belsano.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;
import com.belsano.helper.NBUtils;

public class NBUC {
	
	public static final String TAG = "NB_UC";
	
	/**
	 * Set only by UCInit, and only when a real app name was found; with the default name "uc" the
	 * SDK is still initialized but every event method skips its call.
	 */
	public static boolean isOpenUC = false;
	
	/**
	 * 初始化
	 * @param context
	 */
	public static void UCInit (Context context){
		try {
			// The context must be an Application because it is cast below; otherwise, or when the
			// manifest has no meta-data bundle, the exception is logged and neither init nor the
			// flag happens.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String UC_APP_NAME = appInfo.metaData.getString("UC_APP_NAME");
			// getInt yields 0 when the key is absent, so a missing id becomes "0" here.
			String UC_ID = String.valueOf(appInfo.metaData.getInt("UC_ID"));
			String channel = NBUtils.getCHID(context);			
			/* 
			 * 如果获取不到channel及默认使用uc
			 * 如果获取不到applicationid及默认使用0
			 * 如果获取不到appName及默认使用uc
			 * */
			if(channel.equals("")) {
				channel = "uc";
			}
			if(UC_ID.equals("")) {
				UC_ID = "0";
			}
			if(UC_APP_NAME == null || UC_APP_NAME.equals("")) {
				UC_APP_NAME = "uc";
			}
			 Log.d(TAG, "UC:"+UC_APP_NAME+"/"+UC_ID+"/"+channel);
			 // 初始化GismSDK
			 GismSDK.init(GismConfig.newBuilder((Application) context)
				 .appID(UC_ID)
				 .appName(UC_APP_NAME)
				 .appChannel(channel)
				 .build()
				 );
			 // Example: no UC_APP_NAME meta-data gives the name "uc", so init runs but isOpenUC
			 // stays false.
			 if(!UC_APP_NAME.equals("uc")){
				 isOpenUC = true;
			 }
		} catch (Exception e) {
			Log.e(TAG,"UCInit异常:"+e.toString());
		}
	}
	public static void ucDebug(boolean debug){
		if(debug) {
			try {
			    //设置为true时，日志输出将成为详细日志
			    GismSDK.debug();
			}catch(Exception e){
				Log.e(TAG,"ucDebug 异常:"+e.toString());
			}
		}
	}
	/**
	 * 启动
	 */
	public static void ucOnLaunchApp(){
		try {
			if(isOpenUC) {
				GismSDK.onLaunchApp();
			}
		}catch(Exception e){
			Log.e(TAG,"ucOnLaunchApp 异常:"+e.toString());
		}
	}
	/**
	 * 退出
	 */
	public static void ucOnExitApp(){
		try {
			if(isOpenUC) {
				GismSDK.onExitApp();
			}
		} catch (Exception e) {
			Log.e(TAG,"ucOnExitApp 异常:"+e.toString());
		}
	}
	/**
	 * 注册
	 * @param type
	 * @param success
	 */
	public static void ucOnRegisterEvent(String type,boolean success){
		try {
			if(isOpenUC) {
				 GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
				         .registerType(type)
				         .isRegisterSuccess(success)
				         .build());
			}
		} catch (Exception e) {
			Log.e(TAG,"ucOnRegisterEvent 异常:"+e.toString());
		}
	}
	
	/**
	 * 支付
	 * @param price
	 * @param success
	 */
	public static void ucOnPayEvent(float price,boolean success){
		try {
			if(isOpenUC) {
				 GismSDK.onEvent(GismEventBuilder.onPayEvent()
				         .payAmount(price)
				         .isPaySuccess(success)
				         .build());
			}
		} catch (Exception e) {
			Log.e(TAG,"ucOnPayEvent 异常:"+e.toString());
		}
	}
	
	/**
	 * 升级
	 * @param level
	 */
	public static void ucOnUpgradeEvent(int level){
		try {
			if(isOpenUC) {
				 GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
				         .level(level)
				         .build());
			}
		} catch (Exception e) {
			Log.e(TAG,"ucOnUpgradeEvent 异常:"+e.toString());
		}
	}
	/**
	 * 角色
	 */
	public static void ucOnRoleEVent(){
		try {
			if(isOpenUC) {
				GismSDK.onEvent(GismEventBuilder.onRoleEVent()
						.build());		
			}
		} catch (Exception e) {
			Log.e(TAG,"ucOnRoleEVent 异常:"+e.toString());
		}
	}
	/**
	 * 获取OAID
	 * @return
	 */
	public static String ucGetOaid(Context ctx) {
		String prefFileName = "BELSANO_MIIT";
		// A non-empty cached value is returned without touching the SDK.
		String oaid = ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("oaid", "");
		if(!oaid.equals("")) {
			return oaid;
		}
		final SharedPreferences.Editor ed = ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
		final CountDownLatch got = new CountDownLatch(1);
		GismSDK.getOaid(new onOaidGetCallback(){
		    @Override
		      public  void  onOaidGet(String oaid){
		    	// commit writes synchronously, so the re-read after the latch sees the value once
		    	// the callback has run.
		    	ed.putString("oaid", oaid).commit();
		    	got.countDown();
		      }
		    }
		);
		try {
			// Blocks the calling thread for at most two seconds; if the callback comes later, the
			// method returns whatever is stored, usually an empty string, and the late callback
			// still fills the cache for the next call.
			got.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		return ctx.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getString("oaid", "");
	}
}
