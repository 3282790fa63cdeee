/*
 * Shows the account-and-password login dialog and routes its buttons. Login and quick registration
 * post to the passport server through NBHTTP; on success they save the credentials with
 * Passport.addUser and pass uid, token and bound mobile to Passport.loginSuccess. The other
 * buttons open other Passport views, toggle password visibility, open the minors URL, or drop down
 * a list of saved usernames that fills both fields. The constructor must receive an Activity,
 * which it keeps in the static sContext used by every listener, and it reads the most recent saved
 * user before onCreate fills the fields. Phone-login mode, read once from NB, changes the hint,
 * hides quick registration and redirects the register button.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class PassportLogin extends Dialog {
	private static final String TAG = "Passport";
	/**
	 * Static, so it is shared by all instances and replaced by each newly constructed dialog;
	 * every toast, resource lookup and activity start goes through it.
	 */
	private static Activity sContext;
	private EditText mUsername;
	private EditText mPassword;
	private ImageButton mMoreUserBtn;
	private ScrollView mMoreUserLayout;
	private Button mQregBtn;

	private String mLastUsername;
	private String mLastPassword;

	private boolean isPhoneLogin = false; // false:会员登录 true:手机登录

	public PassportLogin(Context context) {
		super(context);
		sContext = (Activity) context;
		isPhoneLogin = NB.getInstance().isPhoneLogin();
		// getFirst throws on an empty user list, so a first-time user gets empty fields through
		// the catch.
		try {
			mLastUsername = Passport.getInstance().getUsers().getFirst();
			mLastPassword = Passport.getInstance().getPwd(mLastUsername);
		} catch (Exception e) {
			mLastPassword = "";
			mLastUsername = "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// requestWindowFeature must run before setContentView, which is why it comes ahead of the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not dismiss this dialog.
		setCancelable(false);

		// The layout and every view id are resolved by name through NBResFinder at runtime.
		setContentView(NBResFinder.getId(sContext, "layout", "passport_login"));

		((TextView) findViewById(NBResFinder.getId(sContext, "id", "version"))).setText("v3.9.9");

		// 未成年
		String mParentUrl = NB.getInstance().mParentUrl;
		// Without a parent URL, the minors button is removed from the layout instead of being left
		// with no action.
		if(mParentUrl == null || mParentUrl.equals("")){
			findViewById(NBResFinder.getId(sContext, "id", "minorsBtn")).setVisibility(View.GONE);
		}else{
			findViewById(NBResFinder.getId(sContext, "id", "minorsBtn")).setOnClickListener(minorsBtnClick());
		}

		findViewById(NBResFinder.getId(sContext, "id", "phoneRegBtn")).setOnClickListener(phoneRegBtnClick());

		findViewById(NBResFinder.getId(sContext, "id", "loginBtn1")).setOnClickListener(loginBtnClick());
		mQregBtn = findViewById(NBResFinder.getId(sContext, "id", "qregBtn1"));
		mQregBtn.setOnClickListener(qregBtnClick());
		findViewById(NBResFinder.getId(sContext, "id", "userRegBtn1")).setOnClickListener(regClick());
		findViewById(NBResFinder.getId(sContext, "id", "moreUserBtn")).setOnClickListener(moreUserBtnClick());
		findViewById(NBResFinder.getId(sContext, "id", "pwdToggleBtn")).setOnClickListener(pwdToggleBtnClick());
		findViewById(NBResFinder.getId(sContext, "id", "retrieveUserTextV")).setOnClickListener(retrieveUserClick());
		findViewById(NBResFinder.getId(sContext, "id", "retrievePassTextV")).setOnClickListener(retrievePassClick());

		mUsername = findViewById(NBResFinder.getId(sContext, "id", "username"));
		mPassword = findViewById(NBResFinder.getId(sContext, "id", "password"));
		mMoreUserBtn = findViewById(NBResFinder.getId(sContext, "id", "moreUserBtn"));
		mMoreUserLayout = findViewById(NBResFinder.getId(sContext, "id", "moreUserLayout"));

		mUsername.setText(mLastUsername);
		mPassword.setText(mLastPassword);

		// The saved-user list starts empty and hidden; moreUserBtnClick builds its rows lazily on
		// first open.
		mMoreUserLayout.removeAllViews();
		mMoreUserLayout.setVisibility(View.INVISIBLE);

		// With no saved users, the dropdown toggle is hidden.
		if (Passport.getInstance().getUsers().size() < 1) {
			mMoreUserBtn.setVisibility(View.INVISIBLE);
		}

		if (isPhoneLogin) {
			mUsername.setHint("请输入账号或手机号");
			mQregBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 快速注册
	 */
	private void qreg() {
		NBLoading.getInstance().setLable("快速注册中...").show();

		// The request carries only NBHTTP's common parameters; the response supplies the new
		// username and password.
		Map<String, String> params = new HashMap<String, String>();
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/register-quick",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBLoading.getInstance().hide();
						JSONObject jsonData = result.optJSONObject("data");
						// A reply without data is routed to onFailed, so one path hides the
						// loading view and shows the error toast.
						if (jsonData == null) {
							this.onFailed(result);
							return;
						}
						String username = jsonData.optString("username");
						String password = jsonData.optString("password");
						String uid = jsonData.optString("uid");
						String token = jsonData.optString("token");

						Passport.getInstance().addUser(username, password, true);

						NBUtils.log(TAG, "快速注册成功：" + username + "/" + uid);
						String mobilePhone = jsonData.optString("mobile_bind");

						// Passes true here, whereas the normal login passes false for the same
						// argument.
						Passport.getInstance().loginSuccess(uid, token, true, mobilePhone);
						if (ConstSDK.NB_SAVE_IMAGE) {
							Passport.getInstance().showSaveUserPwdView(username, password);
						}
						// Sent through NBUC, which forwards it only when isOpenUC is set.
						NBUC.ucOnRegisterEvent("cm", true);
					}

					@Override
					public void onFailed(JSONObject result) {
						NBLoading.getInstance().hide();
						String msg = result.optString("msg");
						// optInt defaults to 0 here, so a reply with no code shows the server's
						// msg as it is; only an explicit 999 gets the fixed text.
						if (result.optInt("code") == 999) {
							msg = "快速注册失败，请稍候再试(999)";
						}
						Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}

	/**
	 * 登录
	 *
	 * @return
	 */
	private View.OnClickListener loginBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				NBUtils.hiddenKeyboard(sContext);
				// The username is trimmed and lowercased before it is sent and saved, e.g. " Alice
				// " becomes "alice"; the password is sent unchanged.
				final String username = mUsername.getText().toString().trim().toLowerCase();
				final String password = mPassword.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);

				NBLoading.getInstance().setLable("登录中...").show();
				NBHTTP.getInstance().post(PassportConst.SDK_HOST+"/passport/user/login",
						NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
							@Override
							public void onSuccess(JSONObject result) {
								NBLoading.getInstance().hide();
								JSONObject jsonData = result.optJSONObject("data");
								if (jsonData == null) {
									this.onFailed(result);
									return;
								}
								// Credentials are added to the saved list only after the server
								// accepts them, so a failed attempt is never stored by this
								// listener.
								Passport.getInstance().addUser(username, password, true);

								String uid = jsonData.optString("uid");
								String token = jsonData.optString("token");
								String mobilePhone = jsonData.optString("mobile_bind");

								Passport.getInstance().loginSuccess(uid, token, false, mobilePhone);
							}

							@Override
							public void onFailed(JSONObject result) {
								NBLoading.getInstance().hide();
								// Unlike qreg, a missing code defaults to 999 here, so a code-less
								// reply gets the fixed retry message.
								int code = result.optInt("code", 999);
								String msg = result.optString("msg");

								if (code == 999) {
									msg = "登录失败，请稍候再试(999)";
								}

								if (code == 406) {
									// 清空该账号密码
									Passport.getInstance().clearPwd(username);
								}

								Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
			}
		};
	}

	/**
	 * 未成年
	 * @return
	 */
	private View.OnClickListener minorsBtnClick() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception, such as ActivityNotFoundException when no app can open the URL,
				// is swallowed and the tap does nothing.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(NB.getInstance().mParentUrl));
					sContext.startActivity(intent);
				}catch(Exception e){

				}
			}
		};
	}

	/**
	 * 更多账号按钮点击事件
	 *
	 * @return
	 */
	private View.OnClickListener moreUserBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation ani;
				// If the list is visible, it is hidden and the arrow rotates back; otherwise the
				// rows are built if needed, then the list is shown and the arrow rotated.
				if (mMoreUserLayout.getVisibility() == View.VISIBLE) {
					ani = AnimationUtils.loadAnimation(sContext,
							NBResFinder.getId(sContext, "drawable", "rotate_r180"));
					mMoreUserLayout.setVisibility(View.INVISIBLE);
					mMoreUserBtn.startAnimation(ani);
				} else {
					// Rows are built once per dialog, from the user list at that moment; later
					// changes to Passport's list show up only in a newly created dialog.
					if (mMoreUserLayout.getChildCount() <= 0) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						LinearLayout linear = new LinearLayout(sContext);
						linear.setLayoutParams(layoutParams);
						linear.setOrientation(LinearLayout.VERTICAL);

						View.OnClickListener uBtnClick = new View.OnClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onClick(View v) {
								Button btn = (Button) v;
								String username = btn.getText().toString();
								mUsername.setText(username);
								mPassword.setText(Passport.getInstance().getPwd(username));
								// Taps the toggle programmatically, which takes the visible branch
								// and closes the list after a pick.
								mMoreUserBtn.callOnClick();
							}
						};
						LinkedList<String> users = Passport.getInstance().getUsers();
						for (int i = 0; i < users.size(); i++) {
							// One button per saved username, in list order, styled with
							// ButtonDefault resolved by name.
							Button uBtn = new Button(sContext, null,
									NBResFinder.getId(sContext, "style", "ButtonDefault"));
							uBtn.setLayoutParams(layoutParams);
							uBtn.setGravity(Gravity.START);
							uBtn.setText(users.get(i));
							uBtn.setTextColor(sContext.getResources()
									.getColor(NBResFinder.getId(sContext, "color", "nb_black")));

							uBtn.setBackgroundResource(
									NBResFinder.getId(sContext, "drawable", "bg_more_user_item_btn"));
							uBtn.setOnClickListener(uBtnClick);
							linear.addView(uBtn);
						}
						mMoreUserLayout.addView(linear);
					}

					ani = AnimationUtils.loadAnimation(sContext,
							NBResFinder.getId(sContext, "drawable", "rotate_180"));
					mMoreUserLayout.setVisibility(View.VISIBLE);
					mMoreUserBtn.startAnimation(ani);
				}
			}
		};
	}

	/**
	 * 手机号登录
	 *
	 * @return
	 */
	private View.OnClickListener phoneRegBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone view is opened both here and from regClick; this button sets the NB
				// flag to false, while regClick in phone mode sets it to true before opening the
				// same view.
				NB.getInstance().setPhoneReg(false);
				Passport.getInstance().showPhoneLoginView();
			}
		};
	}

	/**
	 * 密码显示按钮点击事件
	 *
	 * @return
	 */
	private View.OnClickListener pwdToggleBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton btn = findViewById(
						NBResFinder.getId(sContext, "id", "pwdToggleBtn"));
				// 129 is TYPE_CLASS_TEXT with the password variation (masked) and 145 is text with
				// the visible-password variation; each tap swaps between them and updates the
				// icon.
				if (mPassword.getInputType() == 129) {
					mPassword.setInputType(145);
					btn.setImageDrawable(sContext.getResources().getDrawable(
							NBResFinder.getId(sContext, "drawable", "btn_hide")));
				} else {
					mPassword.setInputType(129);
					btn.setImageDrawable(sContext.getResources().getDrawable(
							NBResFinder.getId(sContext, "drawable", "btn_show")));
				}
			}
		};
	}

	/**
	 * 快速注册按钮点击事件
	 *
	 * @return
	 */
	private View.OnClickListener qregBtnClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With at least one saved account, a confirmation is shown before a new account is
				// registered; with none, registration starts directly.
				if (Passport.getInstance().getUsers().size() > 0) {
					final PassportDialog passportDialog = new PassportDialog(sContext, "",
							"您已经有账号了，一键注册新的账号需要重新创建角色，您确认要注册新账号吗？", "不用了", "是的", false);
					passportDialog.show();
					passportDialog.setListener(new PassportDialog.onLister() {
						@Override
						public void yesCallback() {
							passportDialog.dismiss();
						}

						@Override
						public void noCallback() {
							// Registration runs from noCallback, while yesCallback only closes the
							// prompt.
							qreg();
							passportDialog.dismiss();
						}
					});
				} else {
					qreg();
				}
			}
		};
	}

	/**
	 * 注册按钮点击事件
	 *
	 * @return
	 */
	private View.OnClickListener regClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPhoneLogin) {
					NB.getInstance().setPhoneReg(true);
					Passport.getInstance().showPhoneLoginView();
				} else {
					Passport.getInstance().showRegView();
				}
			}
		};
	}

	/**
	 * 找回密码点击事件
	 *
	 * @return
	 */
	private View.OnClickListener retrievePassClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showRetrievePwdView();
			}
		};
	}

	/**
	 * 修改密码点击事件
	 *
	 * @return
	 */
	private View.OnClickListener retrieveUserClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the username captured in the constructor, not the current text of the
				// username field.
				Passport.getInstance().showChangePwdView(mLastUsername);
			}
		};
	}

}
