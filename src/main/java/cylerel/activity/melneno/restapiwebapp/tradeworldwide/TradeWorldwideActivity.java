package cylerel.activity.melneno.restapiwebapp.tradeworldwide;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the trade worldwide web app. Only opened by other screens here; it shows nothing of
 * its own.
 */
public class TradeWorldwideActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, TradeWorldwideActivity.class);
    }
}
