package cylerel.activity.melneno.restapiwebapp.tradeworldwide;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

/**
 * Screen of the trade worldwide web app (TRADE_WORLDWIDE) that the server offers; without it the
 * screen shows that the page is not available.
 */
public class TradeWorldwideActivity extends Gen2WebViewActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, TradeWorldwideActivity.class);
    }

    @Override
    public Gen2WebViewFragment createFragment() {
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(RestWebAppType.TRADE_WORLDWIDE);
        if (descriptor != null) {
            getIntent().putExtra("cylerel.activity.webapp.url.data", descriptor.restWebAppDataHolder().clone());
        }
        return super.createFragment();
    }
}
