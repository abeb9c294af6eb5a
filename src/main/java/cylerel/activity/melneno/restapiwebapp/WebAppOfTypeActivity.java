package cylerel.activity.melneno.restapiwebapp;

import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Screen of the registered web app of one type, for the init data that its intent hands it.
 */
public abstract class WebAppOfTypeActivity extends RestWebAppActivity<WebAppOfTypeFragment> {

    /** The web app this screen shows. */
    public abstract RestWebAppType webAppType();

    /** The init data of the web app: the RestWebAppDataHolder of the intent, or an empty one. */
    public RestWebAppDataHolder initData() {
        RestWebAppDataHolder holder = getIntent().getParcelableExtra(RestWebAppFragment.WEB_APP_DATA_KEY);
        return holder != null ? holder : new RestWebAppDataHolder();
    }

    @Override
    public WebAppOfTypeFragment createFragment() {
        WebAppOfTypeFragment fragment = new WebAppOfTypeFragment();
        fragment.setArguments(WebAppOfTypeFragment.createArguments(webAppType(), initData()));
        return fragment;
    }
}
