package cylerel.activity.ibkey.debitcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key debit card (banking) pre-authorization screen.
 */
public class IbKeyCardPreAuthActivity extends BaseActivity<BaseSubscription> {

    public static final String ARGUMENTS = "cylerel.activity.ibkey.debitcard.Arguments";
    public static final String MODE = "cylerel.activity.ibkey.debitcard.Mode";

    /**
     * The intent for the screen in the given mode; args may be null.
     */
    public static Intent createStartIntent(Context context, Bundle args, IbKeyCardPreAuthController.IbKeyCardPreAuthMode mode) {
        final Intent intent = new Intent(context, IbKeyCardPreAuthActivity.class);
        if (args != null) {
            intent.putExtra(ARGUMENTS, args);
        }
        intent.putExtra(MODE, mode.name());
        return intent;
    }
}
