package cylerel.activity.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import control.AllowedFeatures;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.fyi.FyiSettingsActivity;
import cylerel.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import cylerel.app.R;
import cylerel.impact.fyi.ImpactFyiSettingsActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.config.SettingScreen;
import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

import utils.FeaturesHelper;

/**
 * The settings screen (the account menu's "Configuration" entry): the trade push notification
 * advert while it was not shown here, the FYI notification settings, the language and the
 * two-factor security (IB Key activation). The SECURITY sub screen shows the security entry only.
 */
public class SettingsActivity extends BaseActivity<BaseSubscription> {

    /** Extra with the name of the settings sub screen to open. */
    public static final String SUB_SCREEN = "cylerel.activity.config.subScreen";

    private LinearLayout m_entries;

    /**
     * Opens the settings on the given sub screen.
     */
    public static void startConfigurationActivityWithSubScreen(Activity activity, SettingScreen subScreen) {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(SUB_SCREEN, subScreen.name());
        activity.startActivity(intent);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_entries = new LinearLayout(this);
        m_entries.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(m_entries);
        setContentView(scroll);
        setTitle(L.getString(R.string.SETTINGS), View.VISIBLE);

        if (!SettingScreen.SECURITY.name().equals(getIntent().getStringExtra(SUB_SCREEN))) {
            if (FeaturesHelper.instance().allowShowTradePushNotificationAdv() && !Config.INSTANCE.tradePushAdvOnSettingsShown()) {
                addEntry(L.getString(R.string.TRADE_PUSH_ADV_TITLE), L.getString(R.string.TRADE_PUSH_ADV_MESSAGE), v -> openFyiSettings());
                Config.INSTANCE.tradePushAdvOnSettingsShown(true);
            }
            addEntry(L.getString(R.string.FYI_CONFIGURE), null, v -> openFyiSettings());
            addEntry(L.getString(R.string.LANGUAGE), null, v -> LanguageManager.showLanguageDialog(this));
        }
        addEntry(L.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE),
                L.getWhiteLabeledString(R.string.NAVMENU_TWOFACTOR_ACTION_ACTIVATE, "${keyApp}"),
                v -> IbKeyEnableUserActivity.startIbKeyEnableUserActivity(this, false));
    }

    /** The FYI settings (the Impact ones in Impact builds). */
    private void openFyiSettings() {
        startActivity(new Intent(this, AllowedFeatures.impactBuild() ? ImpactFyiSettingsActivity.class : FyiSettingsActivity.class));
    }

    /** Adds a row with the title, an optional line under it, and the tap's action. */
    private void addEntry(String title, String subtitle, View.OnClickListener action) {
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        final LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        final TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(titleView);
        if (subtitle != null) {
            final TextView subtitleView = new TextView(this);
            subtitleView.setText(subtitle);
            row.addView(subtitleView);
        }
        row.setOnClickListener(action);
        m_entries.addView(row);
    }
}
