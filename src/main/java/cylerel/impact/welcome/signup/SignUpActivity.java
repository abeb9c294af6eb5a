package cylerel.impact.welcome.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import cylerel.activity.base.BaseActivity;
import cylerel.app.Client;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.MiscUrlStorage;

/**
 * The in-app sign-up (open an account) screen, for a build without its own sign-up page
 * (BuildId.SIGNUP_URL): the server's sign-up page (its "signup" link, which a login brought) in
 * the app; before any login, the sign-up page of the misc URLs (MiscUrlStorage.SIGN_UP).
 */
public class SignUpActivity extends BaseActivity<BaseSubscription> {

    public static Intent createIntent(Context context) {
        return new Intent(context, SignUpActivity.class);
    }

    public static void startSignUp(Fragment fragment) {
        fragment.startActivity(createIntent(fragment.requireContext()));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final WebView page = new WebView(this);
        setContentView(page);
        final String url = Config.INSTANCE.serverLinksUrl("signup");
        if (BaseUtils.isNotNull(url)) {
            page.loadUrl(url);
        } else {
            Client.updateMiscUrls(() -> {
                final String miscUrl = MiscUrlStorage.url(MiscUrlStorage.SIGN_UP);
                if (BaseUtils.isNotNull(miscUrl)) {
                    page.loadUrl(miscUrl);
                }
            }, MiscUrlStorage.SIGN_UP);
        }
    }
}
