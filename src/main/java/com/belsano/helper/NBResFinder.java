/*
 * Looks up a resource id by type and name in the app's own package; getIdentifier gives 0 when
 * nothing matches.
 */
package com.belsano.helper;

import android.content.Context;

public class NBResFinder {
	/**
	 * 按名称查找资源id
	 */
	public static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
