/*
 * Feature-intro dialog inviting the user to try the trading assistant. Try It records in Config
 * that MTA was shown and starts the activity class supplied by the shared class provider. Remind
 * Later, also set as the default action, postpones the intro through showLater. No Thanks has no
 * action attached.
 */
package cylerel.shared.activity.mta;

import android.app.Activity;
import android.content.Intent;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.msg.FeatureIntroDialog;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.FeatureIntro;

public class MtaInvitingDialog extends FeatureIntroDialog {
    public final Runnable m_tryIt = new Runnable() {
        public void run() {
            Config.INSTANCE.mtaShown(true);
            SharedFactory.getMainProvider(activity());
            getContext().startActivity(new Intent(getContext(), SharedFactory.getClassProvider().getMtaActivity()));
        }
    };

    public final Runnable m_remindMe = new Runnable() {
        @Override
        public void run() {
            FeatureIntro.MTA.showLater();
        }
    };
    public MtaInvitingDialog(Activity activity) {
        super(activity, 55,
                false, false, L.getString(R.string.TRADING_ASSISTANT));

        setDefaultAction(m_remindMe);
        setMessage(R.string.MOBILE_TRADING_ASSISTANT_INVITE_MSG);
        setPositiveButton(L.getString(R.string.TRY_IT), m_tryIt);
        setNegativeButton(L.getString(R.string.NO_THANKS), null);
        setNeutralButton(L.getString(R.string.REMIND_LATER), m_remindMe);
        setOkButtonBlueBackGround();
    }
}
