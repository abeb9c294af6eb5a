package cylerel.shared.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.auth2.BaseAuthProcessor;
import com.connection.auth2.BasePlatinumProcessor;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

import utils.S;

/**
 * The logic of the second-factor screen: shows the views of the auth type, fills in the
 * challenge, and hands the typed code to the screen's provider, which sends it to the server.
 */
public class AuthLogic {
    /** The dialog with the help on the second factor. */
    private static final int HELP_DIALOG = 85;

    /** What the second-factor screen gives the logic. */
    public interface IAuthActivityProvider {
        View contentView();

        Activity activity();

        int editAuthCodeViewId();

        int editAuthCode2ViewId();

        int imageChallengeViewId();

        int textChallengeViewId();

        BaseAuthProcessor authProcessor();

        void onAuthCodeSubmit(String authCode);

        void onB2fRoClick();

        void onChangeDevice();

        boolean allowSmsToIbKeyAds();
    }

    /** Whether the IB Key app on this device can sign the challenge (sDSA). */
    public static class SdsaState {
        private final boolean m_challengeVerified;

        public SdsaState(boolean challengeVerified) {
            m_challengeVerified = challengeVerified;
        }

        public boolean challengeVerified() {
            return m_challengeVerified;
        }
    }

    private final IAuthActivityProvider m_provider;
    private final int m_authType;
    private final boolean m_fromLogin;
    private final boolean m_isDsaSubType;

    public AuthLogic(IAuthActivityProvider provider, Bundle savedInstanceState, int[] hideIds, int[] showIds,
            int authType, boolean isDsaSubType, boolean fromLogin, Runnable helpAction) {
        m_provider = provider;
        m_authType = authType;
        m_fromLogin = fromLogin;
        m_isDsaSubType = isDsaSubType;
        for (int id : hideIds) {
            setVisibility(id, View.GONE);
        }
        for (int id : showIds) {
            setVisibility(id, View.VISIBLE);
        }
        // The help button sits in the screen's title bar.
        View help = provider.activity().findViewById(R.id.button_auth_help);
        if (help != null) {
            help.setOnClickListener(v -> helpAction.run());
        }
        View changeDevice = findView(R.id.button_change_device);
        if (changeDevice != null) {
            changeDevice.setOnClickListener(v -> m_provider.onChangeDevice());
        }
    }

    /** Codes of a one-time pass code sent to the user (the screen waits for it to arrive). */
    public static boolean isOneTimePassCode(int authType) {
        return authType == 7 || authType == 8;
    }

    /** The sDSA state of the processor's challenge: whether the IB Key app on this device may sign it. */
    public static SdsaState isSdsaAvailable(BaseAuthProcessor processor) {
        return new SdsaState(processor instanceof BasePlatinumProcessor && ADsaManager.challengeVerified((BasePlatinumProcessor) processor));
    }

    /**
     * Closes the screen when no second factor is waiting (the login completed or ended); returns
     * whether it did.
     */
    public static boolean finishIfAlreadyAuthenticated(BaseAuthProcessor processor, Activity activity) {
        if (processor == null || SharedFactory.getClient().isLoginDone()) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Ends the authentication the user gave up: the connection of the login is dropped. When
     * notifyClient is set, the client hears of it as a lost connection; otherwise (the login
     * screen is behind) the client is just logged out.
     */
    public static void finish(boolean notifyClient) {
        Control.instance().disconnect("second factor cancelled", notifyClient);
        if (!notifyClient) {
            SharedFactory.getClient().onLoggedOut();
        }
    }

    public boolean fromLoginActivity() {
        return m_fromLogin;
    }

    /** IB Key advertising on the screen; not part of this build. */
    public void showAdds(Intent intent) {
        S.log("AuthLogic.showAdds: no IB Key ads in this build");
    }

    /** A reduced bingo screen leaves out the long description of the card. */
    public void switchReduceBingoDescription(boolean reduce, boolean isDsaSubType) {
        if (reduce && !isDsaSubType) {
            setVisibility(R.id.text_bingo_message, View.GONE);
        }
    }

    /** Shows the button that lets the user pick another second-factor device. */
    public void showSelectDevice(boolean show) {
        setVisibility(R.id.button_change_device, show ? View.VISIBLE : View.GONE);
    }

    /** The code field asks for a security code, or for the card values of a bingo card. */
    public void applyCardValuesHint(boolean allowCardCodes, boolean isDsaSubType) {
        View edit = findView(m_provider.editAuthCodeViewId());
        if (edit instanceof TextView && !isDsaSubType) {
            ((TextView) edit).setHint(L.getString(allowCardCodes ? R.string.SECURITY_CODE : R.string.CARD_VALUES));
        }
    }

    public TextView getTextView(int id) {
        return (TextView) findView(id);
    }

    /**
     * The first pass of a fresh screen: the challenge is shown and the code field takes focus; a
     * challenge that the IB Key app may sign goes to the app.
     */
    public void doOnePass() {
        initChallenge();
        BaseAuthProcessor processor = m_provider.authProcessor();
        if (m_isDsaSubType && isSdsaAvailable(processor).challengeVerified()) {
            ADsaManager.requestSignature(m_provider.activity(), (BasePlatinumProcessor) processor);
        }
        View edit = findView(m_provider.editAuthCodeViewId());
        if (edit != null) {
            edit.requestFocus();
        }
    }

    /** Shows the challenge the server sent, if any. */
    public void initChallenge() {
        BaseAuthProcessor processor = m_provider.authProcessor();
        TextView challenge = getTextView(m_provider.textChallengeViewId());
        if (processor != null && challenge != null && processor.challenge() != null) {
            challenge.setText(processor.challenge());
        }
    }

    public Dialog onCreateDialog(int id) {
        if (id == HELP_DIALOG) {
            return new AlertDialog.Builder(m_provider.activity())
                    .setMessage(L.getString(R.string.SECOND_FACTOR_HELP))
                    .setPositiveButton(L.getString(R.string.OK), null)
                    .create();
        }
        return null;
    }

    /** The typed code lives in the views, which keep their own state. */
    public void onSaveInstanceStateGuarded(Bundle outState) {
    }

    /** Sends the typed code (both fields of a bingo card, one after the other). */
    public void onSubmitClick() {
        StringBuilder code = new StringBuilder(textOf(m_provider.editAuthCodeViewId()));
        View second = findView(m_provider.editAuthCode2ViewId());
        if (second != null && second.getVisibility() == View.VISIBLE) {
            code.append(textOf(m_provider.editAuthCode2ViewId()));
        }
        S.log("AuthLogic.onSubmitClick authType=" + m_authType);
        m_provider.onAuthCodeSubmit(code.toString());
    }

    private String textOf(int id) {
        View view = findView(id);
        return view instanceof EditText ? ((EditText) view).getText().toString().trim() : "";
    }

    private View findView(int id) {
        View content = m_provider.contentView();
        return content != null ? content.findViewById(id) : null;
    }

    private void setVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
