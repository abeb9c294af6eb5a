package cylerel.activity.ibkey.enableuser.sessionid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.connection.util.BaseUtils;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Enables an IB Key user from a session id, which comes with a "qr-codes" link.
 */
public class IbKeySIdEnableUserActivity extends BaseActivity<BaseSubscription> {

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
}
