/*
 * Holds the account server address that all account requests are built on.
 */
package com.belsano.main;

public class PassportConst {
	/** 账号服务器地址，NB.init从meta-data NB_SDK_HOST读取 */
	public static String SDK_HOST = "";
}
