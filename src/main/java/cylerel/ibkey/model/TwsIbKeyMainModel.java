package cylerel.ibkey.model;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ib.ibkey.IIbKeyFieldValidator;
import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.IbKeyMainModel;

import AlvoVik.IBKey;
import AlvoVik.PhoneAuthUtils;
import AlvoVik.Preferences;

import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;
import cylerel.shared.persistent.Config;

import utils.BaseDeviceInfo;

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

    /**
     * The push service gave this device a new token: it becomes the device's IB Key endpoint and
     * is reported to the IB Key server at once, off the UI thread.
     */
    public static void onNewPushToken(Context context, String token) {
        new IBKeyPlatformAccessor(context).storePrefStringValue(IBKeyPlatformAccessor.ENDPOINT_URL_KEY, token);
        new IbKeyBaseTransactionModel.FirebaseOnNewTokenAction(IbKeyBaseTransactionModel.createIBKeyInstance()) {
            @Override
            public void onSuccess() {
            }

            @Override
            public void run(IBKey ibKey) {
                reportToServerAboutNewToken(null);
            }
        }.start();
    }

    /**
     * IB Key was activated on this device: its id's hash is kept, and the id is no longer marked
     * as changed.
     */
    public static void keepDeviceUuid(Context context) {
        final IBKeyPlatformAccessor platformAccessor = new IBKeyPlatformAccessor(context);
        final String deviceId = BaseDeviceInfo.instance().deviceIdentifier();
        if (deviceId != null) {
            PhoneAuthUtils.phoneAuthSaveHUUID(IbKeyBaseTransactionModel.moreLogs(), deviceId, new Preferences(platformAccessor), platformAccessor);
        }
        Config.INSTANCE.isUuidChanged(false);
    }

    /**
     * Checks, before IB Key answers a challenge, that the device is still the one IB Key was
     * activated on: the device id's hash is kept at the first check of an activated app, and a
     * different id later marks the UUID as changed (Config.isUuidChanged), which needs the
     * recovery before IB Key answers again.
     */
    public static void checkDeviceUuid(Context context) {
        final IBKeyPlatformAccessor platformAccessor = new IBKeyPlatformAccessor(context);
        final String deviceId = BaseDeviceInfo.instance().deviceIdentifier();
        if (deviceId == null || !IBKey.isAppActivatedLite(false, platformAccessor)) {
            return;
        }
        final Preferences preferences = new Preferences(platformAccessor);
        if (preferences.fetchStringValue("HASHED_1_UUID") == null) {
            PhoneAuthUtils.phoneAuthSaveHUUID(IbKeyBaseTransactionModel.moreLogs(), deviceId, preferences, platformAccessor);
        } else {
            Config.INSTANCE.isUuidChanged(PhoneAuthUtils.phoneAuthHasUUIDChanged(IbKeyBaseTransactionModel.moreLogs(), deviceId, preferences, platformAccessor));
        }
    }
}
