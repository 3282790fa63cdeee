/*
 * Robolectric tests that start GameActivity, which calls NB.init and login. They then drive the
 * real login dialog against a local PassportServer, whose address is written into the package
 * meta-data before each activity starts. The helpers find views in the latest dialog by resource
 * name. After a click, they pump the main looper until the progress dialog goes away, so that
 * NBHTTP's posted callback can run before the assertions.
 */
package com.belsano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsano.example.GameActivity;
import com.belsano.helper.NBResFinder;
import com.belsano.main.NBUC;
import com.belsano.main.Passport;
import com.belsano.stub.PassportServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Passport passport = Passport.getInstance();
	private PassportServer server;
	private Bundle meta;
	private GameActivity game;
	private Dialog dialog;

	@Before
	public void setUp() throws Exception {
		server = new PassportServer();
		// This edits the package meta-data that NB.init reads, so a change made before start()
		// takes effect at the next start().
		meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.putString("NB_SDK_HOST", server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start() {
		game = Robolectric.setupActivity(GameActivity.class);
		// The login view opened by login() is the latest dialog at this point, and later lookups
		// search only that dialog.
		dialog = ShadowDialog.getLatestDialog();
	}

	private View view(String id) {
		return dialog.findViewById(NBResFinder.getId(app, "id", id));
	}

	private TextView text(String id) {
		return (TextView) view(id);
	}

	private void click(String id) throws Exception {
		// Click handlers run synchronously under Robolectric; only the HTTP reply needs waiting
		// for.
		view(id).performClick();
		await();
	}

	private void await() throws Exception {
		// Polls for at most 500 × 10 ms, about 5 s, while a progress dialog is showing. Each loop
		// idles the main looper so that NBHTTP's Handler post runs.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final idle runs anything posted after the progress dialog closed, such as toasts or
		// the listener call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String username, String password) throws Exception {
		text("username").setText(username);
		text("password").setText(password);
		click("loginBtn1");
	}

	@Test
	public void openShowsLastAccountAndMode() {
		// The first start has no saved accounts and no parent address, so the account-list button
		// is hidden and the minors button is gone.
		start();
		assertEquals("v3.9.9", text("version").getText().toString());
		assertEquals(View.INVISIBLE, view("moreUserBtn").getVisibility());
		assertEquals(View.GONE, view("minorsBtn").getVisibility());
		assertEquals(View.VISIBLE, view("qregBtn1").getVisibility());
		// addUser needs the activity set by the previous start(), which is why start() comes
		// first.
		passport.addUser("amy", "a1", true);
		passport.addUser("bob", "b1", true);
		meta.putBoolean("NB_PHONE_LOGIN", true);
		start();
		// bob was added last, so he is first in the list, and the view fills in both his name and
		// his saved password.
		assertEquals("bob", text("username").getText().toString());
		assertEquals("b1", text("password").getText().toString());
		assertEquals(View.VISIBLE, view("moreUserBtn").getVisibility());
		assertEquals("请输入账号或手机号", text("username").getHint().toString());
		// Phone-login mode replaces the quick-register button and changes the account hint.
		assertEquals(View.GONE, view("qregBtn1").getVisibility());
	}

	@Test
	public void loginHandsUidToGameAndSavesAccount() throws Exception {
		server.accounts.put("bob", new String[] { "pw", "7", "138" });
		start();
		passport.addUser("amy", "a1", true);
		// The server only knows "bob", so the login must succeed with " Bob", which shows the
		// input is trimmed and lowercased before it is sent and saved.
		login(" Bob", "pw");
		assertEquals("7", game.uid);
		assertEquals("138", game.mobile);
		assertFalse(game.isNewUser);
		// The login view was closed by loginSuccess before the game was notified.
		assertFalse(dialog.isShowing());
		assertEquals("bob", passport.getUsers().getFirst());
		assertEquals("pw", passport.getPwd("bob"));
	}

	@Test
	public void loginRefusalsShowMessageAnd406ForgetsPassword() throws Exception {
		server.accounts.put("bob", new String[] { "pw", "7", "" });
		start();
		passport.addUser("bob", "old", true);
		// An empty password is refused with a message, and the saved password is kept.
		login("bob", "");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("old", passport.getPwd("bob"));
		// The server answers 406 for a wrong password, and the saved password is then cleared.
		login("bob", "old");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", passport.getPwd("bob"));
		// With the server gone, NBHTTP falls back to code 999, which is shown in the toast, and
		// the game never receives a uid.
		server.stop();
		login("bob", "pw");
		assertEquals("登录失败，请稍候再试(999)", ShadowToast.getTextOfLatestToast());
		assertNull(game.uid);
	}

	@Test
	public void quickRegisterSavesAccountPictureAndEvent() throws Exception {
		start();
		// With no saved accounts, quick register sends the request right away without asking.
		click("qregBtn1");
		String name = passport.getUsers().getFirst();
		assertEquals(server.accounts.get(name)[1], game.uid);
		assertEquals(server.accounts.get(name)[0], passport.getPwd(name));
		assertTrue(game.isNewUser);
		// The account dialog is still open because it was not tracked among the dialogs that
		// loginSuccess closes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png").length() > 0);
		// The registration event, with type cm, is reported to the attribution SDK, which logs
		// under that tag.
		assertTrue(ShadowLog.getLogsForTag("GismSDK").toString().contains("register {registerType=cm, isRegisterSuccess=true}"));
	}

	@Test
	public void quickRegisterAsksFirstWhenAccountsAreSaved() throws Exception {
		start();
		passport.addUser("bob", "b1", true);
		// When an account is already saved, quick register first asks for confirmation.
		click("qregBtn1");
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("不用了", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The positive button, labelled 不用了, declines, so no account is created.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertTrue(server.accounts.isEmpty());
		click("qregBtn1");
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是的", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button, labelled 是的, goes ahead; idling delivers the click before await
		// polls the request.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await();
		assertEquals(1, server.accounts.size());
		assertNotNull(game.uid);
	}

	@Test
	public void savedAccountsListFillsAccountAndPassword() throws Exception {
		start();
		passport.addUser("amy", "a1", true);
		passport.addUser("bob", "b1", true);
		start();
		// The list holds the saved accounts, and opening it also animates the button.
		click("moreUserBtn");
		ViewGroup list = (ViewGroup) view("moreUserLayout");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertNotNull(view("moreUserBtn").getAnimation());
		ViewGroup rows = (ViewGroup) list.getChildAt(0);
		assertEquals("amy", ((TextView) rows.getChildAt(1)).getText().toString());
		// Picking amy, the older entry, fills both fields from storage and hides the list again.
		rows.getChildAt(1).performClick();
		assertEquals("amy", text("username").getText().toString());
		assertEquals("a1", text("password").getText().toString());
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void passwordToggleSwitchesInputType() throws Exception {
		start();
		assertEquals(129, text("password").getInputType());
		// Each click switches the password field between two input types and changes the icon; a
		// second click restores the first type.
		click("pwdToggleBtn");
		assertEquals(145, text("password").getInputType());
		assertEquals(NBResFinder.getId(app, "drawable", "btn_hide"),
				shadowOf(((ImageView) view("pwdToggleBtn")).getDrawable()).getCreatedFromResId());
		click("pwdToggleBtn");
		assertEquals(129, text("password").getInputType());
	}

	@Test
	public void minorsButtonOpensParentUrl() throws Exception {
		// Once a parent address is configured, the minors button opens it as an ACTION_VIEW
		// intent.
		meta.putString("NB_PARENT_URL", "https://parent.test/guard");
		start();
		click("minorsBtn");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://parent.test/guard", intent.getDataString());
	}

	@Test
	public void attributionIsOnOnlyWithAnAppName() {
		// Resets the static flag so that only the UCInit calls below decide whether events are
		// reported.
		NBUC.isOpenUC = false;
		meta.remove("UC_APP_NAME");
		NBUC.UCInit(app);
		NBUC.ucOnPayEvent(6f, true);
		// Neither a missing app name nor "uc" turns reporting on, so no onEvent appears until a
		// different name is given.
		meta.putString("UC_APP_NAME", "uc");
		NBUC.UCInit(app);
		NBUC.ucOnUpgradeEvent(2);
		assertFalse(ShadowLog.getLogsForTag("GismSDK").toString().contains("onEvent"));
		meta.putString("UC_APP_NAME", "demo");
		NBUC.UCInit(app);
		NBUC.ucOnPayEvent(6f, true);
		assertTrue(ShadowLog.getLogsForTag("GismSDK").toString().contains("pay {payAmount=6.0, isPaySuccess=true}"));
	}

	@Test
	public void oaidIsKeptAfterTheFirstTime() {
		// The second call must return the same non-empty value as the first.
		String oaid = NBUC.ucGetOaid(app);
		assertFalse(oaid.isEmpty());
		assertEquals(oaid, NBUC.ucGetOaid(app));
	}
}
