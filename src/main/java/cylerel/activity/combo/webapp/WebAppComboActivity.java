/*
 * Hosts WebAppComboFragment for building option combos from start parameters that
 * getStartActivityIntent packs into intent extras. On creation and on each new intent it reads
 * those extras back to show the underlying symbol and exchange in a custom title, and on phones it
 * locks portrait orientation. It shows the spreads intro sheet while the first-time flag is set,
 * and it finishes after order entry reports a submitted order. openOptionsChainScreen switches to
 * the legacy option chain activity and records that choice in Config.
 */
package cylerel.activity.combo.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.OptionsWizardMode;

import control.Control;

import cylerel.activity.combo.OptionChainActivity;
import cylerel.activity.melneno.WebDrivenFragmentActivity;
import cylerel.app.R;
import cylerel.shared.activity.combo.OptionChainComboUtils;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.persistent.Config;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;
import cylerel.util.UIUtil;

public class WebAppComboActivity extends WebDrivenFragmentActivity<WebAppComboFragment> {

    private TextView m_headerSymbol;
    private TextView m_headerExchange;

    /**
     * targetActivity is stored under its own key next to the fragment's arguments;
     * openOptionsChainScreen reads it back, defaulting to false.
     */
    public static Intent getStartActivityIntent(Context ctx, OptionsUtils.ComboWebAppStartParams params, boolean targetActivity) {
        Bundle args = WebAppComboFragment.prepareStartArgs(new Bundle(), params);
        Intent intent = new Intent();
        intent.setClass(ctx, WebAppComboActivity.class);
        intent.putExtra("cylerel.selectcontract.target.activity", targetActivity);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void startSearch() {
        Intent searchInlineIntent = OptionChainComboUtils.createInlineSearchIntentForOptCombo(this);
        searchInlineIntent.putExtra("cylerel.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.getId());
        startActivity(searchInlineIntent);
    }

    @Override
    public void onCreateGuarded(Bundle bundle) {
        super.onCreateGuarded(bundle);
        if (!BaseUIUtil.isTablet(this)) {
            UIUtil.lockOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Both header views stay null when the title is absent, and setupHeader then only logs.
        View title = findViewById(R.id.header_label);
        if (title != null) {
            m_headerExchange = title.findViewById(R.id.exchange);
            m_headerSymbol = title.findViewById(R.id.symbol);
        }

        Intent initIntent = getIntent();
        Bundle initArguments = initIntent != null ? initIntent.getExtras() : null;
        if (initArguments != null) {
            setupHeader(initArguments);
        } else {
            logger().err(".onCreateGuarded header doesn't setup. Intent extras absent");
        }

        // Shown only while the first-time flag is set, and not while finishing or when states()
        // reports saved instance state; the sheet clears the flag on dismiss.
        if (Config.INSTANCE.legacyOptionChainsFirstTime() && !states().saveInstanceState() && !isFinishing()) {
            TrySpreadsBottomSheet sheet = new TrySpreadsBottomSheet();
            sheet.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // Finish this activity if user clicked on submit btn on the OO.
        if (resultCode == RESULT_OK && requestCode == ActivityRequestCodes.OPEN_ORDER_ENTRY_CLOSE_ORIGINAL_ON_ORDER_SUBMIT) {
            finish();
        }
        // The base class still receives every result, including the one that finished this
        // activity.
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        // The header is refreshed from the new intent's extras before the base class handles the
        // intent.
        Bundle inintArguments = intent != null ? intent.getExtras() : null;
        if (inintArguments != null) {
            setupHeader(inintArguments);
        } else {
            logger().err(".onNewIntentGuarded header doesn't setup. Intent extras absent");
        }
        super.onNewIntentGuarded(intent);
    }

    private void setupHeader(Bundle args) {
        OptionsUtils.ComboWebAppStartParams params = WebAppComboFragment.webappStartParams(args);
        String symbol = params.underlyingSymbol();
        // underlyingConidEx() must be non-null, since the exchange is read from it directly.
        String exchange = params.underlyingConidEx().exchange();
        if (m_headerSymbol != null) {
            // When BaseUtils.isNotNull rejects the symbol the view is hidden, so an intent without
            // one does not keep the previous header text.
            if (BaseUtils.isNotNull(symbol)) {
                m_headerSymbol.setVisibility(View.VISIBLE);
                BaseUIUtil.accessabilityDescription(m_headerSymbol, symbol, SYMBOL);
                m_headerSymbol.setText(BaseUIUtil.forceLTRTextDirection(symbol));
            }
            else {
                m_headerSymbol.setVisibility(View.GONE);
            }
        } else {
            logger().err(". setupHeader symbol was not setup. Text view was not found");
        }

        if (m_headerExchange != null) {
            if (BaseUtils.isNotNull(exchange)) {
                m_headerExchange.setVisibility(View.VISIBLE);
                BaseUIUtil.accessabilityDescription(m_headerExchange, exchange, EXCHANGE);
                m_headerExchange.setText(exchange);
            }
            else {
                m_headerExchange.setVisibility(View.GONE);
            }
        } else {
            logger().err(". setupHeader exchange was not setup. Text view was not found");
        }
    }

    @Override
    public WebAppComboFragment createFragment() {
        WebAppComboFragment fragment = new WebAppComboFragment();
        // The fragment receives the same extras that getStartActivityIntent packed, including the
        // target-activity flag.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    private static final String SYMBOL = "SYMBOL";

    private static final String EXCHANGE = "EXCHANGE";

    public void openOptionsChainScreen() {
        // The legacy choice is saved before switching, so it is set even though this activity
        // finishes right after.
        Config.INSTANCE.showLegacyOptionChains(true);
        // Switch to the option chains activity and close current
        Bundle startParams = getIntent().getExtras();
        OptionsUtils.ComboWebAppStartParams webAppStartParams = WebAppComboFragment.webappStartParams(startParams);

        // The underlying and security types come from this screen's start parameters, and the
        // target-activity flag from the original extras is forwarded.
        Intent comboToolIntent = OptionChainActivity.getStartActivityIntent(getContext(),
                webAppStartParams.underlyingConidEx().conIdExchange(),
                webAppStartParams.underlyingSymbol(),
                webAppStartParams.underlyingSecType().key(),
                webAppStartParams.secType().key(),
                startParams.getBoolean("cylerel.selectcontract.target.activity", false),
                Integer.MIN_VALUE,
                false);
        startActivityForResult(comboToolIntent, ActivityRequestCodes.REDIRECT_TO_TARGET_ACTIVITY);

        // Telemetry records the switch with the underlying's conIdExchange before the activity
        // finishes.
        Control.instance().getTelemetryManager().sendComboBuilderEvent("LegacyToolOption", webAppStartParams.underlyingConidEx().conIdExchange());
        finish();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_combo_builder_in_web_app;
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }

    @Override
    public String screenNameForFeedback() {
        return "Option chain";
    }
}
