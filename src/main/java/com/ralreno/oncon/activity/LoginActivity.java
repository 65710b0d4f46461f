/*
 * Login screen: it checks that the account and password are filled in and asks AccountController
 * to log in. On the controller's callback it starts IM, contact sync and the main tabs, or shows
 * why login failed. onCreate must build the controller and register this activity as its listener
 * before any click can reach onClick. It also puts the activity on the application's activity
 * stack, which onDestroy undoes.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AccountDataStruct;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.widget.InfoToast;

import java.util.List;

/**
 * The launcher: account and password, logged in through AccountController; on success the main
 * tabs open. Started with the extra "logout", it first ends the signed-in session.
 */
public class LoginActivity extends Activity implements View.OnClickListener, AccountController.SyncListener {
	/** Login timeout in ms; AccountController fails at once at 5000 or less. */
	private static final int TIMEOUT = 30000;
	private EditText usernameET, passwordET;
	private AccountController accountController;
	private final Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MyApplication.getInstance().mActivityManager.pushActivity(this);
		usernameET = (EditText) findViewById(R.id.login_ES_username);
		passwordET = (EditText) findViewById(R.id.login_ET_password);
		findViewById(R.id.login_TV_Btn_login).setOnClickListener(this);
		// The intent keeps the extra, so the teardown runs again whenever the activity is
		// re-created, for example after rotation.
		if (getIntent().getBooleanExtra("logout", false)) {
			logout();
		}
		accountController = new AccountController(this);
		accountController.setSyncListener(this);
		// after registering, the new account comes in the extras; otherwise the latest login
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			usernameET.setText(username);
			passwordET.setText(getIntent().getStringExtra("password"));
		} else {
			List<AccountDataStruct> recent = accountController.findRecentLogin();
			// Only the first recent login fills the account field. With none, the field stays
			// empty, and the password is never prefilled on this path.
			if (!recent.isEmpty()) usernameET.setText(recent.get(0).getUsername());
		}
	}

	/** Ends the signed-in session: IM, services, notifications, the account and its database. */
	private void logout() {
		AppUtil.exitIM();
		AppUtil.stopAllServices();
		AppUtil.cancelNotis();
		AccountData.getInstance().clearCurrAcc();
		AppUtil.closeDB();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().mActivityManager.popActivity(this);
	}

	@Override
	public void onClick(View v) {
		String username = usernameET.getText().toString().trim();
		// Unlike the account, the password is not trimmed, so leading and trailing spaces are sent
		// as typed.
		String password = passwordET.getText().toString();
		if (StringUtils.isNull(username)) {
			toast(getString(R.string.please_enter) + getString(R.string.username));
			return;
		}
		if (StringUtils.isNull(password)) {
			toast(getString(R.string.please_enter) + getString(R.string.password));
			return;
		}
		AccountData acc = new AccountData();
		acc.setUsername(username);
		acc.setPassword(password);
		accountController.login(acc, true, TIMEOUT);
	}

	/** Called on the request's worker thread. */
	@Override
	public void onLogined(final String status, String message, AccountData acc) {
		// uiHandler was made on the main thread along with the activity, so posting to it moves
		// the toasts and activity starts onto that thread.
		uiHandler.post(new Runnable() {
			public void run() {
				// Status "0" is success and "-1" is a network failure. Any other status, null
				// included, counts as a refusal.
				if ("0".equals(status)) {
					AppUtil.loginIM();
					// Contact sync starts only when the shared current account has a bound phone
					// number; the acc passed in is not consulted.
					if (!StringUtils.isNull(AccountData.getInstance().getBindphonenumber())) {
						startService(new Intent(LoginActivity.this, SynService.class));
					}
					startActivity(new Intent(LoginActivity.this, TabMainActivity.class));
					finish();
				} else if ("-1".equals(status)) {
					toast(getString(R.string.network_disconnection));
				} else {
					toast(getString(R.string.login_refused));
				}
			}
		});
	}

	/**
	 * Required by the listener interface; this screen ignores contact-check results.
	 */
	@Override
	public void onCheckContactsed(String status, String sendnum, String filesize, String filedir) {
	}

	private void toast(String msg) {
		InfoToast.makeText(this, msg, Gravity.CENTER, 0, 0, 0).show();
	}
}
