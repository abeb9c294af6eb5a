package cylerel.activity.ibkey.enableuser.sessionid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import AlvoVik.KeyCallbackError;

import com.connection.util.BaseUtils;
import com.ib.ibkey.model.challenge.IbKeyChallengeModel;

import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;

/**
 * Enables an IB Key user from a session id, which comes with a "qr-codes" link: the IB Key server
 * knows the user by the session, so the screen asks only for the PIN the user chooses. The server's
 * refusals of the session id are shown as the IB Key errors.
 */
public class IbKeySIdEnableUserActivity extends IbKeyEnableUserActivity {

    /** The link's query parameter with the session id. */
    public static final String SESSION_ID_PARAM = "sid";
    /** Extra with the session id. */
    public static final String SESSION_ID = "cylerel.activity.ibkey.enableuser.sessionid.sid";

    /**
     * The intent for the link's session id, or null when the link carries none.
     */
    public static Intent createStartIntent(Context context, Uri data) {
        final String sessionId = data.getQueryParameter(SESSION_ID_PARAM);
        if (BaseUtils.isNull(sessionId)) {
            return null;
        }
        final Intent intent = new Intent(context, IbKeySIdEnableUserActivity.class);
        intent.putExtra(SESSION_ID, sessionId);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        showReason(KeyCallbackError.APP_NOT_ACTIVATED, false);
    }

    @Override
    protected IbKeyChallengeModel.IServerCall enableCall(String userName, String password, String pin) {
        final String sessionId = getIntent().getStringExtra(SESSION_ID);
        return ibKey -> {
            ibKey.enableUserWithSessionId(sessionId, pin);
            return null;
        };
    }
}
