package cylerel.activity.melneno.restapiwebapp.lens.impact;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the impact lens web app. Only opened by other screens here; it shows nothing of its
 * own.
 */
public class ImpLensWebActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ImpLensWebActivity.class);
    }
}
