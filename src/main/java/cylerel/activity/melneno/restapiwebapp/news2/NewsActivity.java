package cylerel.activity.melneno.restapiwebapp.news2;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of the news web app: the class provider's news page, with the web-app data holder of
 * the start intent.
 */
public class NewsActivity extends BaseSingleFragmentActivity<Fragment> {

    @Override
    public Fragment createFragment() {
        try {
            Fragment fragment = (Fragment) SharedFactory.getClassProvider().getNewsFragment().getDeclaredConstructor().newInstance();
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The holder names the news page to show.
     */
    public static Intent getStartIntent(Context context, RestWebAppDataHolder webData) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", webData);
        return intent;
    }
}
