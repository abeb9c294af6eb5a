package cylerel.activity.melneno.restapiwebapp.news2;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.base.BaseFragmentActivity;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of the news web app. Only opened by other screens here; it shows nothing of its own.
 */
public class NewsActivity extends BaseFragmentActivity {

    /**
     * The holder names the news page to show.
     */
    public static Intent getStartIntent(Context context, RestWebAppDataHolder webData) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("cylerel.activity.webapp.url.data", webData);
        return intent;
    }
}
