package cylerel.activity.ibkey.challenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ib.ibkey.IValidationResult;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.challenge.IbKeyChallengeModel;

import control.Control;

import cylerel.activity.ibkey.IbKeySingleFragmentController;
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.activity.login.AuthActivity;
import cylerel.app.Client;
import cylerel.app.R;
import cylerel.ibkey.model.TwsIbKeyMainModel;
import cylerel.shared.auth.ADsaManager;
import cylerel.shared.i18n.L;

/**
 * The IB Key challenge flow. With a challenge from the login (PIN mode) the user's PIN gives the
 * response, which goes to the server as the login's second factor (or, where the second-factor
 * screen asked IB Key to sign the challenge, back to that screen); without one the user types
 * the challenge and the PIN, and the page shows the response (PIN_AND_CHALLENGE mode).
 */
public class IbKeyChallengeController extends IbKeySingleFragmentController implements IbKeyChallengeFragment.OnIbKeyChallengeFragmentListener {
    private final IbKeyChallengeParams m_params;
    private IbKeyChallengeModel m_model;

    public IbKeyChallengeController(Bundle savedInstanceState, IbKeyChallengeHostFragment hostFragment, int requestCode, IbKeyChallengeParams params) {
        super(savedInstanceState, hostFragment, requestCode);
        m_params = params;
    }

    private IbKeyChallengeMode mode() {
        if (!m_params.empty()) {
            return IbKeyChallengeMode.PIN;
        }
        if (m_params.seamlessAuthUrl() != null) {
            return IbKeyChallengeMode.PIN_SEAMLESS;
        }
        return m_params.contactUsPin() ? IbKeyChallengeMode.CONTACT_US_PIN : IbKeyChallengeMode.PIN_AND_CHALLENGE;
    }

    @Override
    public Fragment createFragment() {
        IbKeyChallengeFragment fragment = new IbKeyChallengeFragment();
        fragment.setArguments(IbKeyChallengeFragment.createBundle(mode(), m_params.multipleSecondFactor(), m_params.allowRo()));
        return fragment;
    }

    @Override
    public void initFragment(Fragment fragment, Bundle savedInstanceState) {
        IbKeyChallengeFragment page = (IbKeyChallengeFragment) fragment;
        page.setOnIbKeyChallengeFragmentListener(this);
        page.firstUser(getValidModel().firstUser());
    }

    @Override
    public IbKeyBaseTransactionModel getValidModel() {
        if (m_model == null) {
            m_model = new IbKeyChallengeModel(TwsIbKeyMainModel.instance(), transactionIdPrefix());
        }
        return m_model;
    }

    @Override
    public String transactionIdPrefix() {
        return IbKeyChallengeModel.TYPE;
    }

    @Override
    public void bindToModel() {
    }

    @Override
    public void unbindFromModel() {
    }

    private IbKeyChallengeFragment page() {
        return (IbKeyChallengeFragment) fragment();
    }

    /**
     * Asks for the PIN, then computes the response: to the login's challenge in the PIN modes, to
     * the typed one otherwise (which must not be empty); a seamless authentication approves the
     * sign-in at its URL.
     */
    @Override
    public void onPasscodeOrLoginClicked(String challenge) {
        if (mode() == IbKeyChallengeMode.PIN_SEAMLESS) {
            // the sign-in elsewhere that the push announced is approved with the PIN
            askPin(getHostFragment().requireActivity(), pin -> m_model.seamlessAuthenticate(pin, m_params.seamlessAuthUrl(),
                    (response, result) -> onResult(result, Activity::finish)));
            return;
        }
        final boolean login = mode().doLogin();
        final String toAnswer = login ? m_params.challenge() : challenge.trim();
        if (!login && toAnswer.isEmpty()) {
            page().challengeValidity(validation(L.getString(R.string.IBKEY_CHALLENGE_EMPTY)));
            return;
        }
        page().challengeValidity(validation(null));
        askPin(getHostFragment().requireActivity(), pin -> generate(pin, toAnswer, login));
    }

    /** Asks for the user's IB Key PIN, which OK hands to the action. */
    public static void askPin(Activity activity, java.util.function.Consumer<String> action) {
        askPin(activity, R.string.IBKEY_ENTER_PIN, action);
    }

    /** Asks for a PIN under the title, which OK hands to the action. */
    public static void askPin(Activity activity, int title, java.util.function.Consumer<String> action) {
        final EditText pinInput = new EditText(activity);
        pinInput.setId(R.id.ibkey_pin);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(L.getString(title))
                .setView(pinInput)
                .setPositiveButton(L.getString(R.string.OK), (dialog, which) -> action.accept(pinInput.getText().toString()))
                .setNegativeButton(L.getString(R.string.CANCEL), null)
                .show();
    }

    private void generate(String pin, String challenge, final boolean login) {
        m_model.generateResponse(pin, challenge, (response, result) -> onResult(result, activity -> {
            if (login && m_params.verifier() != null) {
                // the second-factor screen asked IB Key to sign (sDSA): the response goes back to it
                activity.startActivity(new Intent(activity, AuthActivity.class).setData(ADsaManager.sdsaReply(challenge, response))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                activity.finish();
            } else if (login) {
                Client.instance().loginSubscription().onAuthCodeSubmit(response);
                activity.finish();
            } else {
                page().setPasscode(response);
            }
        }));
    }

    /** An IB Key action's result, while the screen is there: its error in a message, or the success action. */
    private void onResult(IbKeyBaseTransactionModel.ActionResult result, java.util.function.Consumer<Activity> success) {
        Activity activity = getHostFragment().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (result.isError()) {
            new AlertDialog.Builder(activity).setTitle(result.error().title())
                    .setMessage(result.error().description()).setPositiveButton(L.getString(R.string.OK), null).show();
        } else {
            success.accept(activity);
        }
    }

    private static IValidationResult validation(final String error) {
        return new IValidationResult() {
            @Override
            public boolean valid() {
                return error == null;
            }

            @Override
            public String errorMessage() {
                return error;
            }
        };
    }

    /** The name plate names the key app: it opens the app's help, as the overflow menu's Help does. */
    @Override
    public void onNamePlateClicked() {
        getHostFragment().startActivity(new Intent(getHostFragment().requireContext(), IbKeyHelpActivity.class));
    }

    @Override
    public void onEnableUserClicked() {
        IbKeyEnableUserActivity.startIbKeyEnableUserActivity(getHostFragment().requireContext(), false);
    }

    /** Asks for the current PIN, then the new one, which the IB Key server takes signed with the current one. */
    @Override
    public void onChangePinClicked() {
        final Activity activity = getHostFragment().requireActivity();
        askPin(activity, R.string.IBKEY_ENTER_PIN, pin -> askPin(activity, R.string.IBKEY_ENTER_NEW_PIN, newPin ->
                m_model.serverAction("IbKeyChangePin", newPin, ibKey -> {
                    ibKey.changePin(pin, newPin);
                    return null;
                }, (response, result) -> onResult(result,
                        shown -> Toast.makeText(shown, L.getString(R.string.IBKEY_PIN_CHANGED), Toast.LENGTH_SHORT).show()))));
    }

    @Override
    public void onChangeDeviceClicked() {
        getHostFragment().requireActivity().finish();
        Control.instance().changeDevice();
    }

    @Override
    public void onEnterReadOnlyClicked() {
        getHostFragment().requireActivity().finish();
        Client.instance().loginSubscription().onB2fRoClick();
    }
}
