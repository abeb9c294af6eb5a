package cylerel.shared.friendreferral;

import android.content.Context;
import android.content.Intent;

import control.AllowedFeatures;
import control.Control;

import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.interfaces.SharedFactory;

/**
 * The refer-a-friend entry: whether it is offered, the screen it opens (the Impact or the
 * standard one, by build), and its caption and icon.
 */
public class FriendReferralConfig {

    private final Intent m_startIntent;

    public FriendReferralConfig(Context context) {
        m_startIntent = AllowedFeatures.impactBuild()
                ? SharedFactory.getClassProvider().getImpactFriendReferralActivityIntent(context)
                : SharedFactory.getClassProvider().getTwsFriendReferralActivityIntent(context);
    }

    /**
     * Offered to a logged-in paid user of the app under its own brand.
     */
    public boolean isAvailable() {
        final BaseClient client = BaseClient.instance();
        return !Control.whiteLabeled() && client != null && client.isPaidUser();
    }

    /**
     * The same intent object on every call, so extras put on it stay.
     */
    public Intent getStartIntent() {
        return m_startIntent;
    }

    public int getCaptionResId() {
        return R.string.REFER_A_FRIEND;
    }

    public int getIconResId() {
        return R.drawable.ic_refer_a_friend;
    }
}
