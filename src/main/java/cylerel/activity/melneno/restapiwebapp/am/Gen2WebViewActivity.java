package cylerel.activity.melneno.restapiwebapp.am;

import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;

/**
 * Screen of an in-app web page (the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data"), shown by a Gen2WebViewFragment.
 */
public class Gen2WebViewActivity extends RestWebAppActivity<Gen2WebViewFragment> {

    @Override
    public Gen2WebViewFragment createFragment() {
        Gen2WebViewFragment fragment = new Gen2WebViewFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
