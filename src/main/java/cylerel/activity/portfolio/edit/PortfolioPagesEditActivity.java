package cylerel.activity.portfolio.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.portfolio.PortfolioPages;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

/**
 * The portfolio tabs editor: one check box per page the system enables, on when the user keeps
 * the page. Each change is saved at once; when the editor closes it sends the local broadcast
 * "PortfolioPagesEditorClosed", on which the portfolio screens rebuild their tabs.
 */
public class PortfolioPagesEditActivity extends BaseActivity<BaseSubscription> {

    public static Intent createStartIntent(Context context) {
        return new Intent(context, PortfolioPagesEditActivity.class);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        PortfolioPages.systemEnabledPages().forEach(page -> {
            final CheckBox checkBox = new CheckBox(this);
            checkBox.setText(page.title());
            checkBox.setChecked(page.userEnabled());
            checkBox.setOnCheckedChangeListener((view, checked) -> page.userEnabled(checked));
            list.addView(checkBox);
        });
        final ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(L.getString(R.string.MANAGE_TABS));
        }
    }

    @Override
    public void onDestroyGuarded() {
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("PortfolioPagesEditorClosed"));
        }
        super.onDestroyGuarded();
    }
}
