/*
 * Screen that hosts OneCancelsAnotherOrderFragment as its only fragment. It sets the toolbar
 * title, passes the launching intent's extras to the fragment as arguments, and offers a single
 * menu action that opens the help topic for one-cancels-another orders.
 */
package cylerel.activity.orders.oca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cylerel.activity.base.BaseSingleFragmentActivity;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.util.FAQUtils;

import java.util.ArrayList;
import java.util.List;

public final class OneCancelsAnotherOrderActivity
        extends BaseSingleFragmentActivity<OneCancelsAnotherOrderFragment> {

    @Override
    public void onNavMenuClick(View v) {
        // The navigation button behaves like the system back action.
        super.onBackPressed();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        TwsToolbar twsToolbar = getTwsToolbar();
        // The toolbar may be absent, in which case the title is not set.
        if (twsToolbar != null) {
            twsToolbar.setTitleText(L.getString(R.string.ONE_CANCELS_ANOTHER));
        }
    }

    @Override
    public OneCancelsAnotherOrderFragment createFragment() {
        OneCancelsAnotherOrderFragment fragment = new OneCancelsAnotherOrderFragment();
        Intent intent = getIntent();
        // Extras pass on unchanged; the arguments are null when there is no intent.
        fragment.setArguments(intent != null ? intent.getExtras() : null);
        return fragment;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        final List<PageConfigContext> items = new ArrayList<>();
        // The one ACTION item opens the FAQ page keyed "oca_mobile", titled with the localized
        // one-cancels-another string.
        items.add(new PageConfigContext(R.string.ABOUT_OCA, PageConfigContext.PageConfigType.ACTION, () -> FAQUtils.openFaq("oca_mobile", L.getString(R.string.ONE_CANCELS_ANOTHER)), null, "AboutOCA", R.drawable.ic_help_cropped));
        return items;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back_3dot;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }
}
