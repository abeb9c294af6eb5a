package cylerel.activity.melneno.restapiwebapp;

import androidx.fragment.app.Fragment;

import com.connection.util.BaseUtils;

import cylerel.activity.melneno.WebDrivenFragmentActivity;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of a REST web app page; its title comes from the init data in the intent when there is
 * one.
 *
 * @param <F> type of the page fragment
 */
public abstract class RestWebAppActivity<F extends Fragment> extends WebDrivenFragmentActivity<F> {

    @Override
    public void setupHeader() {
        super.setupHeader();
        RestWebAppDataHolder holder = getIntent() != null ? getIntent().getParcelableExtra(RestWebAppFragment.WEB_APP_DATA_KEY) : null;
        if (holder != null && BaseUtils.isNotNull(holder.title()) && getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(holder.title());
        }
    }
}
