/*
 * Decides after an order was placed or edited whether to offer switching on the FYI type "TP", and
 * shows that offer in a bottom sheet. The static entry point checks a feature flag and the FYI
 * manager, asks that manager for the active FYI configurations, and posts the display to the main
 * looper only when a "TP" configuration exists and is disabled. The display step skips a fragment
 * manager that is destroyed, has saved its state or already holds a sheet under TAG. The sheet
 * builds its views in code, and both of its buttons dismiss it.
 */
package cylerel.shared.fyi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;

import fyi.FYIManager;

import cylerel.shared.R;
import cylerel.shared.app.BaseClient;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

import java.util.List;

import utils.FeaturesHelper;
import utils.S;

/**
 * Offers to switch on trade push notices (the FYI type "TP") after an order was placed or
 * edited. It is shown only while the feature allows it and the user has the type off.
 */
public class TradePushAdvBottomSheet extends TwsBottomSheetDialogFragment {
    /**
     * Fragment tag; show() also looks it up so that no more than one sheet is added at a time.
     */
    public static final String TAG = "TradePushAdvBottomSheet";
    public static final String TRADE_PUSH_TYPE_CODE = "TP";
    /**
     * Argument key holding ShowPoint.name(), read back only for the log line when the view is
     * built.
     */
    private static final String SHOW_POINT = "cylerel.fyi.trade_push_adv.show_point";

    /**
     * The screen the offer is made from.
     */
    public enum ShowPoint {
        ORDER_EDIT,
        POST_TRADE
    }

    /**
     * Asks the FYI manager for the user's settings and shows the sheet when trade push notices
     * are off.
     */
    public static void showIfNeeded(final FragmentManager fragmentManager, final ShowPoint showPoint) {
        // With the flag off, no configuration request is made at all.
        if (!FeaturesHelper.instance().allowShowTradePushNotificationAdv()) {
            return;
        }
        final BaseClient client = BaseClient.instance();
        // A missing client and a client without an FYI manager both end here silently.
        final FYIManager fyiManager = client != null ? client.fyiManager() : null;
        if (fyiManager == null) {
            return;
        }
        fyiManager.getOrRequestActiveFYIConfigurations(new IFYIActiveConfigurationResponse() {
            @Override
            public void process(int reqId, List<FYIConfiguration> configurations) {
                final FYIConfiguration tradePush = FYIManager.getConfigByTypeCode(configurations, TRADE_PUSH_TYPE_CODE);
                // No "TP" configuration in the list also means no sheet; only an existing,
                // disabled one leads on.
                if (tradePush != null && !tradePush.enabled()) {
                    // DialogFragment.show must run on the main thread, so the display is posted
                    // there; the captured fragment manager is checked again in show() because it
                    // may be gone by then.
                    new Handler(Looper.getMainLooper()).post(() -> show(fragmentManager, showPoint));
                }
            }

            @Override
            public void onOK(int reqId) {
            }

            @Override
            public void error(String errorMessage) {
                // Failure is only logged; the sheet is not shown.
                S.err("TradePushAdvBottomSheet: " + errorMessage);
            }
        });
    }

    private static void show(FragmentManager fragmentManager, ShowPoint showPoint) {
        // Showing after the state was saved would make the fragment commit throw
        // IllegalStateException, so that case is skipped rather than shown later.
        if (fragmentManager.isDestroyed() || fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        final TradePushAdvBottomSheet sheet = new TradePushAdvBottomSheet();
        final Bundle args = new Bundle();
        // Stored as the enum name, for instance "POST_TRADE".
        args.putString(SHOW_POINT, showPoint.name());
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs, for instance, "shown at ORDER_EDIT"; requireArguments throws if the sheet was
        // created without show().
        logger().log("shown at " + requireArguments().getString(SHOW_POINT));
        final LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at a density of 2.0 this is 32 px, and the message gets half of it (16
        // px) above and all of it below.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);

        final TextView title = new TextView(requireContext());
        title.setText(L.getString(R.string.TRADE_PUSH_ADV_TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        final TextView message = new TextView(requireContext());
        message.setText(L.getString(R.string.TRADE_PUSH_ADV_MESSAGE));
        message.setPadding(0, padding / 2, 0, padding);
        root.addView(message);

        final Button enable = new Button(requireContext());
        enable.setText(L.getString(R.string.TRADE_PUSH_ADV_ENABLE));
        enable.setOnClickListener(v -> {
            // The manager is looked up again at click time rather than kept from showIfNeeded.
            final FYIManager fyiManager = BaseClient.instance().fyiManager();
            if (fyiManager != null) {
                // The outcome is only logged, and the sheet is dismissed at once without waiting
                // for it.
                fyiManager.updateSetting(TRADE_PUSH_TYPE_CODE, true,
                        setting -> logger().log("trade push notifications switched on"));
            }
            dismiss();
        });
        root.addView(enable);

        final Button notNow = new Button(requireContext());
        notNow.setText(L.getString(R.string.NOT_NOW));
        // Nothing is recorded, so a later showIfNeeded can offer the sheet again.
        notNow.setOnClickListener(v -> dismiss());
        root.addView(notNow);
        return root;
    }
}
