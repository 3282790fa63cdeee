/*
 * Keeps one progress dialog on NB's current activity, so NB.init must have run first;
 * setLable(...).show() replaces any dialog still showing.
 */
package com.belsano.helper;

import android.app.ProgressDialog;

import com.belsano.main.NB;

/**
 * 加载框：游戏Activity上的进度框
 */
public class NBLoading {
	private static NBLoading sInstance = new NBLoading();
	private ProgressDialog mDialog;
	/**
	 * The label stays set for later show() calls until it is changed again.
	 */
	private String mLable = "";

	public static NBLoading getInstance() {
		return sInstance;
	}

	public NBLoading setLable(String lable) {
		mLable = lable;
		return this;
	}

	public void show() {
		// Dismissing first keeps at most one dialog open, so a single hide() always clears it.
		hide();
		mDialog = ProgressDialog.show(NB.getInstance().getActivity(), null, mLable);
	}

	public void hide() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
