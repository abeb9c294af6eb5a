package cylerel.impact.options.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import control.AllowedFeatures;
import control.Record;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.contractdetails.RecordPreloader;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.ArrayList;
import java.util.List;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

import mktdata.FlagsHolder;

/**
 * Base of the option wizard screens. Started with the underlying in the extras
 * "cylerel.activity.conidExchange" (and "cylerel.optionswizard.symbol" for the title); the
 * subclass says which option chain screen the wizard hands over to and how its title bar looks.
 */
public abstract class OptionWizardWebAppActivity extends BaseActivity<BaseSubscription> implements IPageConfigurable {

    public static final String CONIDEX_EXTRA = "cylerel.activity.conidExchange";
    public static final String SYMBOL_EXTRA = "cylerel.optionswizard.symbol";

    /**
     * The wizard's title bar: shows the title in the color of the theme attribute
     * textColorAttrId().
     */
    public static class ToolbarHolder {
        private final TwsToolbar m_toolbar;
        private final Context m_context;

        public ToolbarHolder(TwsToolbar toolbar, Context context) {
            m_toolbar = toolbar;
            m_context = context;
        }

        public int textColorAttrId() {
            return android.R.attr.textColorPrimary;
        }

        public void title(String title) {
            m_toolbar.setTitleText(title);
            final View titleView = m_toolbar.getTitleView();
            if (titleView instanceof TextView && m_context != null) {
                ((TextView) titleView).setTextColor(BaseUIUtil.getColorFromTheme(m_context, textColorAttrId()));
            }
        }
    }

    public abstract ToolbarHolder toolbarHolder();

    /**
     * The market data the option chain screen needs of the underlying.
     */
    public abstract FlagsHolder optionChainFlags();

    /**
     * The option chain screen for the underlying.
     */
    public abstract Intent optionChainIntent(Record record);

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_container);
        setContentView(content);
        final String symbol = getIntent().getStringExtra(SYMBOL_EXTRA);
        if (symbol != null && getTwsToolbar() != null) {
            toolbarHolder().title(symbol);
        }
        // The wizard web app (the registered OPTION_WIZARD) for the underlying.
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(RestWebAppType.OPTION_WIZARD);
        RestWebAppDataHolder holder = descriptor != null ? descriptor.restWebAppDataHolder().clone() : new RestWebAppDataHolder();
        Bundle args = new Bundle();
        args.putParcelable(RestWebAppFragment.WEB_APP_DATA_KEY, holder.conidExStr(getIntent().getStringExtra(CONIDEX_EXTRA)));
        Gen2WebViewFragment wizard = new Gen2WebViewFragment();
        wizard.setArguments(args);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(content.getId(), wizard).commit();
        }
    }

    /**
     * Leaves the wizard for the full option chain of the underlying, once the underlying's
     * market data (optionChainFlags()) is there.
     */
    public void openOptionChain() {
        final String conidEx = getIntent().getStringExtra(CONIDEX_EXTRA);
        if (conidEx == null) {
            logger().err(".openOptionChain: no underlying");
            return;
        }
        new RecordPreloader(optionChainFlags()).preloadRecord(conidEx, record -> {
            if (!isFinishing()) {
                startActivity(optionChainIntent(record));
            }
        });
    }

    public Context getContext() {
        return this;
    }

    public boolean allowFeedback() {
        return AllowedFeatures.allowFeedback();
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    @Override
    public void dismissPageConfigurationDialog() {
    }
}
