package cylerel.activity.ibkey.debitcard;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key debit card pre-authorization screen for a request that arrived by push; the four
 * request values come as extras.
 */
public class IbKeyCardPushPreAuthActivity extends BaseActivity<BaseSubscription> {

    public static final String RS = "cylerel.activity.ibkey.debitcard.push.rs";
    public static final String SB = "cylerel.activity.ibkey.debitcard.push.sb";
    public static final String ISC = "cylerel.activity.ibkey.debitcard.push.isc";
    public static final String ISST = "cylerel.activity.ibkey.debitcard.push.isst";

    public static Intent createStartIntent(Context context, String rs, String sb, String isc, String isst) {
        final Intent intent = new Intent(context, IbKeyCardPushPreAuthActivity.class);
        intent.putExtra(RS, rs);
        intent.putExtra(SB, sb);
        intent.putExtra(ISC, isc);
        intent.putExtra(ISST, isst);
        return intent;
    }
}
