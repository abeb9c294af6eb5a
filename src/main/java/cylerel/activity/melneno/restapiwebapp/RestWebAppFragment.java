package cylerel.activity.melneno.restapiwebapp;

import account.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.List;

import org.json.JSONArray;

import melneno.WebAppType;

/**
 * Page of a REST web app. Its init data (RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data") comes from the arguments, or else from the screen's intent;
 * it names the page, its title and display rules. The web app may switch on a custom input
 * (keyboard view web_app_keyboard) for its fields.
 *
 * @param <S> type of the subscription
 */
public abstract class RestWebAppFragment<S extends RestWebAppSubscription> extends WebDrivenFragment<S> {
    public static final String WEB_APP_DATA_KEY = "cylerel.activity.webapp.url.data";

    /**
     * The subscription for the init data (never null; empty when the screen gave none).
     */
    public abstract S newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData);

    @Override
    public S createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return newSubscriptionInstance(key, webAppInitData());
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    /**
     * The init data of the page: from the arguments, else from the intent; empty when neither
     * has it.
     */
    public RestWebAppDataHolder webAppInitData() {
        Bundle args = getArguments();
        RestWebAppDataHolder holder = args != null ? args.getParcelable(WEB_APP_DATA_KEY) : null;
        if (holder == null) {
            Activity activity = getActivity();
            Intent intent = activity != null ? activity.getIntent() : null;
            holder = intent != null ? intent.getParcelableExtra(WEB_APP_DATA_KEY) : null;
        }
        return holder != null ? holder : new RestWebAppDataHolder();
    }

    @SuppressWarnings("unchecked")
    public List<String> displayRules() {
        return webAppInitData().displayRules();
    }

    @Override
    public String getTitle() {
        String title = webAppInitData().title();
        return title != null ? title : super.getTitle();
    }

    @Override
    public void onWebappReady(String url, Integer httpErr) {
        super.onWebappReady(url, httpErr);
        S subscription = getSubscription();
        if (subscription != null) {
            subscription.onPageLoaded(url, httpErr);
        }
    }

    /**
     * A new account: the web app is loaded again, so its URL carries the account.
     */
    @Override
    public void accountSelected(Account account) {
        S subscription = getSubscription();
        if (subscription != null && account != null && supportsAccountChange()) {
            subscription.composeUrlAndLoadWebapp();
        }
    }

    /**
     * The web app turned its custom input on or off; type is its kind (skin class) and options
     * the values of its wheel, if any.
     */
    public void initializeUserInput(boolean on, String type, JSONArray options) {
        View keyboard = findViewById(R.id.web_app_keyboard);
        BaseUIUtil.visibleOrGone(keyboard, on);
        if (on && getActivity() != null) {
            BaseUIUtil.hideSoftKeyboard(getActivity());
        }
    }
}
