package cylerel.activity.melneno.restapiwebapp.optanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import cylerel.shared.web.RestWebAppDataHolder;

import utils.S;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

/**
 * Screen of the option analysis web app (OPTION_ANALISYS) for one contract.
 */
public class OptAnalysisActivity extends Gen2WebViewActivity {

    /**
     * Opens the web app for the contract; nothing opens while the server offers no such web app.
     */
    public static void startOptAnalysis(Context context, int conid) {
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(RestWebAppType.OPTION_ANALISYS);
        if (descriptor == null) {
            S.err("OptAnalysisActivity.startOptAnalysis: the option analysis web app is not offered");
            return;
        }
        Intent intent = new Intent(context, OptAnalysisActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", descriptor.restWebAppDataHolder().clone().conid(conid));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
