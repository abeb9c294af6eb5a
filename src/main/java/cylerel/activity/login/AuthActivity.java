/*
 * Second-factor authentication screen for login, driven by an authentication type passed in the
 * launching intent. onCreateGuarded picks which views to hide and show for that type and chooses
 * the DSA or standard layout. It hands those choices to an AuthLogic instance that handles
 * challenges and codes, and the first resume runs that logic's one pass. An intent carrying a URI
 * is instead processed as an sDSA response, after which the activity finishes. Submitted codes and
 * other actions are forwarded to the client's login subscription, and back navigation can clear
 * the pending login state.
 */
package cylerel.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BasePlatinumProcessor;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.ibkey.enableuser.IbKeySecondAuthHelpActivity;
import cylerel.app.Client;
import cylerel.app.LoginSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.auth.ADsaManager;
import cylerel.shared.auth.AuthLogic;
import cylerel.shared.bulletin.ISkipBulletinDisplay;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsToolbar;

import utils.NamedLogger;
import utils.S;

public class AuthActivity extends BaseActivity<LoginSubscription> implements AuthLogic.IAuthActivityProvider, ITwoFactorActivity, ISkipBulletinDisplay {
	/**
	 * Each HIDE_* array lists the view ids passed to AuthLogic as the hide list for one
	 * authentication type. The SHOW_* arrays are passed as the show list.
	 */
	private static final int[] HIDE_IN_BINGO = { R.id.sdsa, R.id.text_temp_sec_code,
			R.id.text_challenge, R.id.edit_auth_code_2, R.id.button_req_new_security_code };
	private static final int[] HIDE_IN_TEMPORARY = { R.id.sdsa, R.id.text_bingo_message,
			R.id.text_index_numbers,
			R.id.text_challenge, R.id.image_challenge, R.id.edit_auth_code_2, R.id.button_req_new_security_code };
	private static final int[] HIDE_IN_MOBILE_AUTH = { R.id.sdsa, R.id.text_bingo_message,
			R.id.text_index_numbers, R.id.text_temp_sec_code,
			R.id.text_challenge, R.id.image_challenge, R.id.edit_auth_code_2, R.id.button_req_new_security_code };
	private static final int[] HIDE_IN_PLATINUM = { R.id.sdsa, R.id.text_bingo_message,
			R.id.text_index_numbers, R.id.text_temp_sec_code,
			R.id.image_challenge, R.id.edit_auth_code_2, R.id.button_req_new_security_code };
	private static final int[] HIDE_IN_SDSA = {R.id.edit_auth_code, R.id.text_challenge, R.id.text_bingo_message,
			R.id.text_index_numbers, R.id.text_temp_sec_code, R.id.image_challenge, R.id.edit_auth_code_2,
			R.id.button_submit, R.id.button_req_new_security_code};
	private static final int[] SHOW_IN_SDSA = {R.id.button_cancel};
	private static final int[] SHOW_NO_SDSA = {R.id.no_dsa_message};
	private static final int[] SHOW_OTP_ALTERNATIVE_DELIVERY = {R.id.button_req_new_security_code};
	/**
	 * Used for both lists when a type needs nothing hidden or shown. Auth types not matched by the
	 * switch keep NONE for both.
	 */
	private static final int[] NONE = new int[0];

	/**
	 * The hashCode suffix lets log lines from separate instances be told apart.
	 */
	private final NamedLogger LOG = new NamedLogger("AuthActivity@" + hashCode());
	private boolean m_cancelAuthOnBack;
	private AuthLogic m_logic;
	private View m_contentView;
	/**
	 * Stays true until the first resume runs doOnePass. It is cleared at creation when restoring
	 * from saved state, so a recreated activity does not repeat the pass.
	 */
	private boolean m_initialState = true;

	@Override
	public boolean fromLoginActivity() {
		return m_logic.fromLoginActivity();
	}


	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {
		// Returning early here leaves m_logic null; onResumeGuarded, onCreateDialog and
		// onBackPressed test for that.
		if (finishIfAlreadyAuthenticated()) {
			return;
		}
		final Intent i = getIntent();
		final Uri data = i.getData();
		// A data URI means the activity was opened as the sDSA response callback rather than as
		// the code entry screen. It is handled and the activity closes without inflating any
		// layout.
		if (data != null) {
			LOG.log(".onCreateGuarded invoked with URI - this is response from IB Key(sDSA)");
			ADsaManager.processSdsaResponse(data, this);
			finish();
			return;
		}

		Bundle b = i.getExtras();
		// Extras are read without a null check, so the launching intent must carry them.
		// cancelAuthOnBack defaults to true when absent.
		boolean fromLogin = b.getBoolean("cylerel.form.login.fromLogin");
		m_cancelAuthOnBack = b.getBoolean("cylerel.form.login.cancelAuthOnBack", true);
		int authType = b.getInt("cylerel.form.login.authenticationType");
		View contentView = null;
		int[] hideIds = NONE;
		int[] showIds = NONE;
		boolean isDsaSubType = false;
		// Example: authType 8 hides the mobile-auth set and also shows the request-new-code
		// button. An unlisted type such as 5 keeps NONE for both lists and gets the standard
		// layout.
		switch (authType) {
			case 1:
				hideIds = HIDE_IN_BINGO;
				break;

			case 2:
				hideIds = HIDE_IN_TEMPORARY;
				break;

			// The cast requires type 4 to come with a BasePlatinumProcessor. A DSA subtype always
			// gets the DSA layout. If its sDSA challenge is verified, code entry and submit are
			// hidden and only Cancel is shown. Otherwise the platinum hide set applies and the
			// no-DSA message is shown.
			case 4:
				BasePlatinumProcessor processor = (BasePlatinumProcessor) authProcessor();
				boolean isDsaSubtype = ADsaManager.isDsaSubType(processor);
				boolean sdsaAvailable = isDsaSubtype && AuthLogic.isSdsaAvailable(authProcessor()).challengeVerified();
				LOG.log(".onCreateGuarded isDsaSubType=" + isDsaSubtype + "; sdsaAvailable="+sdsaAvailable, true);
				hideIds = isDsaSubtype && sdsaAvailable ? HIDE_IN_SDSA : HIDE_IN_PLATINUM;
				isDsaSubType = isDsaSubtype;
				if (isDsaSubType) {
					showIds = sdsaAvailable ? SHOW_IN_SDSA : SHOW_NO_SDSA;
				} else {
					showIds = NONE;
				}
				break;

			case 3:
			case 7:
				hideIds = HIDE_IN_MOBILE_AUTH;
				break;

			case 8:
				hideIds = HIDE_IN_MOBILE_AUTH;
				showIds = SHOW_OTP_ALTERNATIVE_DELIVERY;
				break;
		}
		contentView = inflate(isDsaSubType ? R.layout.auth_login_dsa : R.layout.auth_login);
		setContentView(m_contentView = contentView);

		TwsToolbar toolbar = getTwsToolbar();
		toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Copied into a final local so the runnable can capture it. DSA users get
		// IbKeySecondAuthHelpActivity; all others get dialog 85, which onCreateDialog offers to
		// AuthLogic first.
		final boolean finalIsDsaSubType = isDsaSubType;
		Runnable helpAction = new Runnable() {
			@Override
			public void run() {
				if (finalIsDsaSubType) {
					Intent intent = new Intent(AuthActivity.this, IbKeySecondAuthHelpActivity.class);
					startActivity(intent);
				} else {
					showDialog(85);
				}
			}
		};

		m_logic = new AuthLogic(this, savedInstanceState, hideIds, showIds, authType,
				isDsaSubType,  fromLogin, helpAction);
		boolean showAdds = b.getBoolean("show.dsa.ads", false);
		if (showAdds) {
			m_logic.showAdds(i);
		}

		boolean switchReduceBingoDescription = b.getBoolean("reduce.bingo.description", false);
		m_logic.switchReduceBingoDescription(switchReduceBingoDescription, isDsaSubType);

		if (savedInstanceState !=null) {
			m_initialState = false;
		}

		m_logic.showSelectDevice(b.getBoolean("cylerel.auth.second_factor.change_device", false));

		// Card-code hints are allowed for types 2, 3 and 4 and for any one-time-pass-code type.
		boolean allowCardCodes = authType == 2 ||
				authType == 3 || AuthLogic.isOneTimePassCode(authType) ||
				authType == 4;
		m_logic.applyCardValuesHint(allowCardCodes, isDsaSubType);

		toolbar.setTitleText(L.getString(getTitleRes(authType, isDsaSubType)));
		// The waiting note is only touched for the standard layout. It is visible just for
		// one-time-pass-code types.
		if (!isDsaSubType) {
			TextView waitingNote = m_logic.getTextView(R.id.waiting_note);
			waitingNote.setVisibility(AuthLogic.isOneTimePassCode(authType) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Title precedence is DSA first, then type 3 as the mobile-auth code, then types 1, 2 and 4
	 * and one-time-pass-code types as a security code, and anything else as card values. Example:
	 * type 4 with isDsa false yields ENTER_SECURITY_CODE_v2, while type 4 with isDsa true yields
	 * IBKEY_LANDING_TWO_FACTOR_TITLE.
	 */
	private static int getTitleRes(int authType, boolean isDsa) {
		boolean showEnterSecurityCode = authType == 2 ||
				AuthLogic.isOneTimePassCode(authType) || authType == 4 || authType == 1;

		return isDsa ? R.string.IBKEY_LANDING_TWO_FACTOR_TITLE : (authType == 3) ?
				R.string.ENTER_MOBILE_AUTH_APP_CODE : (showEnterSecurityCode ? R.string.ENTER_SECURITY_CODE_v2 : R.string.CARD_VALUES);
	}


	@Override
	public void onResumeGuarded() {
		super.onResumeGuarded();
		// Also checked on every resume, so returning to this screen after authentication has
		// completed closes it.
		if (finishIfAlreadyAuthenticated()) {
			return;
		}
		// Runs once per fresh instance; the null check covers a creation that returned early.
		if (m_initialState && m_logic != null) {
			m_logic.doOnePass();
			m_initialState = false;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// AuthLogic gets the first chance at every dialog id. A null result falls through to the
		// base activity.
		if (m_logic != null) {
			final Dialog dlg = m_logic.onCreateDialog(id);
			if (dlg != null) {
				return dlg;
			}
		}
		return super.onCreateDialog(id);
	}

	private boolean finishIfAlreadyAuthenticated() {
		return AuthLogic.finishIfAlreadyAuthenticated(authProcessor(), this);
	}

	@Override
	public void onNewIntentGuarded(Intent intent) {
		final Uri data = intent.getData();
		LOG.log(".onNewIntentGuarded intent=" + intent + "; data="+data);
		// Takes the same sDSA-response path as onCreateGuarded when the activity is already
		// running. Intents without data are ignored.
		if (data != null) {
			ADsaManager.processSdsaResponse(data, this);
			finish();
		}
	}

	@Override
	public void onSaveInstanceStateGuarded(Bundle outState) {
		super.onSaveInstanceStateGuarded(outState);
		m_logic.onSaveInstanceStateGuarded(outState);
	}

	@Override
	public int editAuthCodeViewId() {
		return R.id.edit_auth_code;
	}

	@Override
	public int customTitleLayoutId() {
		return R.layout.window_title_auth;
	}

	@Override
	public boolean supportsTheming() {
		return true;
	}

	@Override
	public View contentView() {
		return m_contentView;
	}


	@Override
	public int editAuthCode2ViewId() {
		return R.id.edit_auth_code_2;
	}

	@Override
	public int imageChallengeViewId() {
		return R.id.image_challenge;
	}

	@Override
	public int textChallengeViewId() {
		return R.id.text_challenge;
	}


	public void initChallenge() {
		if (m_logic != null) {
			m_logic.initChallenge();
		}
	}

	@Override
	public void onAuthenticationOk() {
		finish();
	}


	public void authenticationError(boolean loginNeeded) {
		// Errors that do not require a new login leave the screen open.
		if (loginNeeded) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is routed through onBackPressed for the cancel handling, then still passed
		// to the superclass.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean allowShowNavMenu() {
		return false;
	}

	public void onSubmitClick(View v) {
		m_logic.onSubmitClick();
	}

	public void onCancelClick(View v) {
		S.debug("onCancelClick()");
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Ignoring presses once finishing keeps the login state from being cleared again.
		if (isFinishing()) {
			S.warning("onBackPressed called when AuthActivity already finishing. Ignore it.");
			return;
		}

		// With cancelling enabled, the login subscription's current state is cleared.
		// AuthLogic.finish is told whether the screen was reached from somewhere other than the
		// login activity.
		if (m_cancelAuthOnBack && m_logic != null) {
			StatefullSubscription.AbstractState state = Client.instance().loginSubscription().currentState();
			if (state != null) {
				state.clearCurrentState();
			} else {
				S.warning("Current login state is null in AuthActivity/onBackPressed().");
			}
			AuthLogic.finish(!fromLoginActivity());
		}

		super.onBackPressed();
	}

	@Override
	public boolean isHandleStartupMode() {
		return false;
	}

	@Override
	public boolean allowSmsToIbKeyAds() {
		return false;
	}

	@Override
	public BaseAuthProcessor authProcessor() {
		return Client.instance().loginSubscription().authProcessor();
	}

	@Override
	public void onAuthCodeSubmit(String authCode) {
		Client.instance().loginSubscription().onAuthCodeSubmit(authCode);
	}

	@Override
	public void onB2fRoClick() {
		Client.instance().loginSubscription().onB2fRoClick();
	}

	@Override
	public Activity activity() {
		return this;
	}

	@Override
	public void onChangeDevice() {
		// This screen closes before Control switches the second-factor device.
		finish();
		Control.instance().changeDevice();
	}
}
