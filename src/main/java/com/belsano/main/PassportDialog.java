/*
 * AlertDialog with two labelled buttons that forward clicks to one listener object.
 */
package com.belsano.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框：yes按钮调用yesCallback，no按钮调用noCallback
 */
public class PassportDialog extends AlertDialog {
	/**
	 * Must be set through setListener before either button is pressed, or the click throws a
	 * NullPointerException.
	 */
	private onLister mListener;

	public interface onLister {
		void yesCallback();

		void noCallback();
	}

	/**
	 * The positive button always calls yesCallback, whatever its label says; in the quick-register
	 * prompt the positive label declines.
	 */
	public PassportDialog(Context context, String title, String msg, String yes, String no, boolean cancelable) {
		super(context);
		setTitle(title);
		setMessage(msg);
		setCancelable(cancelable);
		// AlertDialog dismisses itself after either button's handler returns.
		setButton(BUTTON_POSITIVE, yes, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.yesCallback();
			}
		});
		setButton(BUTTON_NEGATIVE, no, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.noCallback();
			}
		});
	}

	public void setListener(onLister listener) {
		mListener = listener;
	}
}
