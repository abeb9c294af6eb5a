package cylerel.ibkey.model;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ib.ibkey.IIbKeyFieldValidator;
import com.ib.ibkey.model.IbKeyMainModel;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;

/**
 * The app's IB Key model: entry points into the IB Key flows.
 */
public class TwsIbKeyMainModel extends IbKeyMainModel {
    private static final TwsIbKeyMainModel s_instance = new TwsIbKeyMainModel();
    private final IIbKeyFieldValidator m_validator = new IIbKeyFieldValidator() {
    };

    /** The app's one main model, shared by the IB Key flows. */
    public static TwsIbKeyMainModel instance() {
        return s_instance;
    }

    @Override
    public IIbKeyFieldValidator validator() {
        return m_validator;
    }

    /**
     * The intent of the IB Key challenge screen, where the user authenticates with the PIN and
     * generates the response to a challenge.
     */
    public static Intent showIbKeyChallengeAuthenticate(Context context) {
        return new Intent(context, IbKeyChallengeActivity.class);
    }

    /** Opens the IB Key challenge screen from the fragment, to authenticate with IB Key. */
    public static void showIbKeyAuthenticate(Fragment fragment) {
        fragment.startActivity(showIbKeyChallengeAuthenticate(fragment.requireContext()));
    }
}
