/*
 * Compile-time switch, always true, for saving the quick-register picture.
 */
package com.belsano.main;

public class ConstSDK {
	/** 快速注册后保存账号密码图片 */
	public static final boolean NB_SAVE_IMAGE = true;
}
