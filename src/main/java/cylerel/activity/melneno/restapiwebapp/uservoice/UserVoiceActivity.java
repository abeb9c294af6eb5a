package cylerel.activity.melneno.restapiwebapp.uservoice;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen where the user requests a feature. It shows nothing.
 */
public class UserVoiceActivity extends BaseFragmentActivity {

    public static Intent prepareStartIntent(Context context) {
        return new Intent(context, UserVoiceActivity.class);
    }
}
