/*
 * Transparent activity that reads the SSO account names and offers them in a list dialog. Each
 * account gets one entry, and one more entry lets the user pick another account. Selection and
 * cancel are handled by AccountSelectListener and AccountCancelListener, which both receive this
 * activity.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.SSO;

/**
 * A transparent activity used to select an account for a quick login.
 * 
 */
public class ChooseAccountActivity extends Activity {
	private static final int DIALOG_ACCOUNTS = 1;

	private LocalizationUtil localizer;
	String[] accounts;

	private void loadAccounts() {
		accounts = SSO.getAccounts(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.localizer = LocalizationUtil.getInstance(this);

		// An invisible empty view is the content, so only the dialog is seen.
		View view = new View(this);
		view.setVisibility(View.INVISIBLE);
		setContentView(view);

		this.accounts = SSO.getAccounts(this);

		// showDialog leads to onCreateDialog with DIALOG_ACCOUNTS, which builds the list from the
		// accounts loaded just above.
		showDialog(DIALOG_ACCOUNTS);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AccountSelectListener listener = new AccountSelectListener(this);
		AccountCancelListener cancelListener = new AccountCancelListener(this);
		// With no accounts the method returns null and no dialog is built.
		if (accounts == null) {
			return dialog;
		} else {
			// With two accounts, items has length 3: items[0] and items[1] hold the "login_login"
			// text plus the quoted name. After the loop i equals 2, so the "use another account"
			// entry always takes the last slot.
			CharSequence[] items = new CharSequence[accounts.length + 1];
			int i = 0;
			for (i = 0; i < accounts.length; i++) {
				items[i] = localizer.getString("login_login") + "\""
						+ accounts[i] + "\"";
			}
			items[i] = localizer.getString("login_use_another_account");
			AccountListAdapter arrayAdapter = new AccountListAdapter(this,
					items);

			switch (id) {
			case DIALOG_ACCOUNTS:
				dialog = (new AlertDialog.Builder(this))
						.setTitle(
								localizer
										.getString("login_account_chooser_title"))
						.setOnCancelListener(cancelListener)
						.setAdapter(arrayAdapter, listener).create();
				// Touching outside does not dismiss the dialog, so it closes only through a list
				// choice or a cancel.
				dialog.setCanceledOnTouchOutside(false);
				break;
			}
		}
		return dialog;
	}

}
