/*
 * Base login screen for re-entering the password of the already-known paid user to regain full
 * access. The username field is filled with the client's paid username and disabled. Entered
 * credentials are validated and must match that user case-insensitively, otherwise dialog 44
 * reports the mismatch. A matching login either relogs in live when auto-approval relogin applies
 * or switches the read-only access controller to read-write mode, then the screen finishes and the
 * video task may be moved to the front.
 */
package cylerel.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import com.connection.auth2.LoadedTokenDataList;

import control.Control;

import cylerel.app.Client;
import cylerel.app.R;
import cylerel.shared.activity.login.BaseLoginActLogic;
import cylerel.shared.app.BaseClient;
import cylerel.shared.auth.token.UserCredentialsValidationCallback;
import cylerel.shared.util.BaseUIUtil;

import login.UserCredentials;

import utils.S;

public abstract class BaseFullAccessLoginActivity<T extends BaseLoginActLogic> extends LoginAbstractActivity<T> {

	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {
		super.onCreateGuarded(savedInstanceState);

		editPassword().requestFocus();

		m_logic.showThirdPartySoftwareKeyboardWarning();
	}

	@Override
	public void onPaidLoginClick(LoadedTokenDataList tokenParams) {
		// finish() is requested here before validation starts, and validation below still runs.
		if (!Control.instance().allowedFeatures().readOnlyAccess() && m_logic.autoApprovalRelogin()) {
			finish();
		}
		validatePaidUserCredentials(new UserCredentialsValidationCallback(null, this){
			@Override
			public void onUserCredentialsValidated(UserCredentials validatedUserCredentials) {
				// Null credentials end the flow without a dialog. A non-null name that differs
				// from the paid username, compared ignoring case, shows dialog 44.
				if(!UserCredentials.isNull(validatedUserCredentials)) {
					if(S.equalsIgnoreCase(validatedUserCredentials.loginName(), Client.instance().paidUsername())) {
						startLogin(validatedUserCredentials);
					} else {
						showDialog(44, null);
					}
				}
			}
		});
	}

	@Override
	public void initUsername()
	{
		editUsername().setText(Client.instance().paidUsername());
		editUsername().setEnabled(false);
	}

	@Override
	public Dialog onCreateDialog(final int id, Bundle args) {
		switch (id) {
		case 44:
			return BaseUIUtil.createDialogBuilder(this)
				.setMessage(R.string.ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}})
				.create();
		}

		return super.onCreateDialog(id, args);
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the base back handling: any pending read/write switch action is reset and the
		// video task may be brought forward.
		BaseClient.instance().resetRWSwitchAction();
		moveVideoTaskToFrontIfNeeded();
	}

	private void startLogin(UserCredentials validatedUserCredentials) {
		BaseUIUtil.commitAutofillContext(this);
		final Client client = Client.instance();
		// The same flag checked in onPaidLoginClick picks a live relogin over a switch to
		// read-write mode.
		if (m_logic.autoApprovalRelogin()) {
			client.reloginLive(validatedUserCredentials);
		} else {
			client.readOnlyAccessController().switchToRwMode(validatedUserCredentials);
		}
		finish();
		moveVideoTaskToFrontIfNeeded();
	}

	@Override
	public void onDestroyGuarded() {
		super.onDestroyGuarded();
		System.gc();
	}

	@Override
	public boolean isFullAccessLogin() {
		return true;
	}
}
