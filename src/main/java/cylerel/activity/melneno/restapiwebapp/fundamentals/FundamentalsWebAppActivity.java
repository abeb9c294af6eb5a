/*
 * Builds the launch intent for the fundamentals web app and handles the result that comes back
 * from the lens setting screen. createIntent fills the data holder registered for the FUNDAMENTALS
 * type with per-launch values and puts it in the intent extras. createFragment passes those same
 * extras to the fragment as its arguments, so the fragment reads the holder under the same key.
 * When the lens setting screen returns, onActivityResultGuarded asks the web app to refresh and
 * reports the change to its own caller through a result code.
 */
package cylerel.activity.melneno.restapiwebapp.fundamentals;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.web.RestWebAppDataHolder;

import utils.S;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

public class FundamentalsWebAppActivity extends RestWebAppActivity<FundamentalsWebAppFragment> {

    public static Intent createIntent(Context ctx, String relUrl, Integer conid, String widgetsList, String[] tradingIneligibilityReasons, String title, String from, String extraParamsFormatted) {
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(RestWebAppType.FUNDAMENTALS);
        // Returns null when no descriptor is registered for FUNDAMENTALS, so callers must check
        // the intent before starting it.
        if (descriptor == null) {
            return null;
        }
        // The per-launch values are set on the result of clone() and not on the descriptor's own
        // holder.
        RestWebAppDataHolder dhClone = descriptor.restWebAppDataHolder().clone()
                .relUrl(relUrl)
                .conid(conid)
                .title(title)
                .from(from)
                .widgetsList(widgetsList)
                .tradingIneligibilityReasons(tradingIneligibilityReasons)
                .extraParamsFormatted(extraParamsFormatted);

        Intent intent = new Intent(ctx, FundamentalsWebAppActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", dhClone);
        intent.putExtra("cylerel.activity.transparent", true);
        return intent;
    }

    @Override public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    /**
     * This is the result code set after the refresh message is sent to the web app. It is a
     * mutable static field, not a constant.
     */
    public static int ACTIVITY_RESULT_ESG_SETTING_CHANGED = 10; // is returned by this activity after the lens setting screen

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // For LENS_SETTING the result code and data are ignored: a refresh is sent whatever the
        // setting screen returned.
        if (requestCode == ActivityRequestCodes.LENS_SETTING) {
            FundamentalsWebAppFragment fragment = fragment();
            if (fragment != null) {
                fragment.sendToWebApp("{\"action\":\"refresh\"}");
                // The result is set only when the refresh was actually sent. With no fragment,
                // only an error is logged and the activity result stays unchanged.
                setResult(ACTIVITY_RESULT_ESG_SETTING_CHANGED);
            } else {
                S.err("FundamentalsWebAppActivity.onActivityResultGuarded fragment not found. Can't refresh webapp");
            }
        } else {
            super.onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    @Override public FundamentalsWebAppFragment createFragment() {
        FundamentalsWebAppFragment f = new FundamentalsWebAppFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }
}
