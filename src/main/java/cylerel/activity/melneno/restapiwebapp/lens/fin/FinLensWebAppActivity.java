package cylerel.activity.melneno.restapiwebapp.lens.fin;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the financial lens web app. Only opened by other screens here; it shows nothing of its
 * own.
 */
public class FinLensWebAppActivity extends BaseFragmentActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, FinLensWebAppActivity.class);
    }
}
