package cylerel.impact.welcome.signup;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The in-app sign-up (open an account) screen. Its content is not part of this slice; it opens
 * empty.
 */
public class SignUpActivity extends BaseActivity<BaseSubscription> {

    public static Intent createIntent(Context context) {
        return new Intent(context, SignUpActivity.class);
    }

    public static void startSignUp(Fragment fragment) {
        fragment.startActivity(createIntent(fragment.requireContext()));
    }
}
