/*
 * Keeps saved accounts in private SharedPreferences: "users" is a newline-joined list, newest
 * first, and each saved password sits under "pwd_" plus the username. It also opens and closes the
 * account dialogs. Every method reads the activity from NB, so NB.init must have run before any of
 * them. A successful login closes the tracked dialogs and then passes the result to the game's
 * listener.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.belsano.helper.NBUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 账号：保存的账号（最新的在前）与密码，及账号界面
 */
public class Passport {
	private static final String TAG = "Passport";
	private static Passport sInstance = new Passport();
	/**
	 * Only dialogs opened through show() are listed here, so closeViews leaves the quick-register
	 * account dialog open.
	 */
	private final List<Dialog> mDialogs = new ArrayList<Dialog>();

	public static Passport getInstance() {
		return sInstance;
	}

	private SharedPreferences prefs() {
		return NB.getInstance().getActivity().getSharedPreferences("BELSANO_PASSPORT", Activity.MODE_PRIVATE);
	}

	public LinkedList<String> getUsers() {
		String users = prefs().getString("users", "");
		// The empty check matters because splitting "" would give one empty username.
		return new LinkedList<String>(users.isEmpty() ? new ArrayList<String>() : Arrays.asList(users.split("\n")));
	}

	public String getPwd(String username) {
		return prefs().getString("pwd_" + username, "");
	}

	/**
	 * Removes the name before adding it to the front, so the list has no duplicates and the newest
	 * account comes first. For example, with [bob, amy], adding amy gives [amy, bob].
	 */
	public void addUser(String username, String password, boolean savePwd) {
		LinkedList<String> users = getUsers();
		users.remove(username);
		users.addFirst(username);
		SharedPreferences.Editor ed = prefs().edit().putString("users", TextUtils.join("\n", users));
		// When savePwd is false, any password saved earlier stays as it was.
		if (savePwd) {
			ed.putString("pwd_" + username, password);
		}
		// commit writes synchronously, so the next getUsers or getPwd already sees the change.
		ed.commit();
	}

	public void clearPwd(String username) {
		prefs().edit().remove("pwd_" + username).commit();
	}

	/**
	 * 登录成功：关闭账号界面，通知游戏
	 */
	public void loginSuccess(String uid, String token, boolean isNewUser, String mobile) {
		// Closing comes before the callback, so the game gets control with no account dialog left
		// open; the listener from NB.init must not be null.
		closeViews();
		NB.getInstance().getListener().onLoginSuccess(uid, token, isNewUser, mobile);
	}

	private void closeViews() {
		for (Dialog dialog : mDialogs) {
			dialog.dismiss();
		}
		mDialogs.clear();
	}

	private void show(Dialog dialog) {
		mDialogs.add(dialog);
		dialog.show();
	}

	public void showLoginView() {
		// Reopening first closes every tracked dialog, so repeated login() calls never stack login
		// views.
		closeViews();
		show(new PassportLogin(NB.getInstance().getActivity()));
	}

	/**
	 * 显示新账号密码，并保存为图片
	 */
	public void showSaveUserPwdView(String username, String password) {
		Activity act = NB.getInstance().getActivity();
		TextView view = new TextView(act);
		view.setBackgroundColor(Color.WHITE);
		view.setTextColor(Color.BLACK);
		view.setPadding(40, 40, 40, 40);
		view.setText("账号：" + username + "\n密码：" + password);
		Dialog dialog = new Dialog(act);
		dialog.setContentView(view);
		// Shown directly rather than through show(), so a later loginSuccess does not dismiss it.
		dialog.show();
		try {
			// Zero specs are UNSPECIFIED on both axes, so the view measures to the size of its
			// text, and layout then gives it that size for drawing off screen.
			view.measure(0, 0);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			// A zero size or a null pictures directory throws, and the catch below only logs it
			// while the dialog stays open.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// The file is named after the account, so registering the same name again overwrites
			// its picture.
			FileOutputStream out = new FileOutputStream(new File(dir, username + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			NBUtils.log(TAG, "保存图片异常:" + e.toString());
		}
	}

	// The phone, register, retrieve and change-password views are not in this build (no room under the size ceiling): empty.
	public void showPhoneLoginView() {
	}

	public void showRegView() {
	}

	public void showRetrievePwdView() {
	}

	public void showChangePwdView(String username) {
	}
}
