/*
 * Test activity that plays the game's part, and its public fields let the tests read what the
 * login listener received. onCreate sets up attribution, then NB.init, then login, because login
 * opens the login view on the activity passed to init. Each launch re-registers the listener, so
 * only the newest activity gets results.
 */
package com.belsano.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belsano.main.NB;
import com.belsano.main.NBUC;

/** The game's part: init attribution and the SDK, ask for login, show the uid it gets. */
public class GameActivity extends Activity {
	/**
	 * These stay null until a login or registration succeeds; one test checks that a failed login
	 * leaves uid null.
	 */
	public String uid, mobile;
	public boolean isNewUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView text = new TextView(this);
		setContentView(text);
		NBUC.UCInit(getApplication());
		NBUC.ucOnLaunchApp();
		NB.getInstance().init(this, new NB.LoginListener() {
			@Override
			public void onLoginSuccess(String uid, String token, boolean isNewUser, String mobile) {
				GameActivity.this.uid = uid;
				GameActivity.this.isNewUser = isNewUser;
				GameActivity.this.mobile = mobile;
				// The listener replaces the whole screen text with the uid it received.
				text.setText("uid: " + uid);
				System.out.println("game received uid=" + uid + " token=" + token + " new=" + isNewUser + " mobile=" + mobile);
			}
		});
		NB.getInstance().login();
	}
}
