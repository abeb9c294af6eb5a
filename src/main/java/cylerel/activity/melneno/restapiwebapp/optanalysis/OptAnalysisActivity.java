package cylerel.activity.melneno.restapiwebapp.optanalysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the option analysis web app. Only opened by other screens here; it shows nothing of
 * its own.
 */
public class OptAnalysisActivity extends BaseFragmentActivity {

    /**
     * From an activity the screen is started for the result of the request code.
     */
    public static void startOptAnalysis(Context context, int requestCode) {
        Intent intent = new Intent(context, OptAnalysisActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
