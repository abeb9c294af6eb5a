package cylerel.activity.trades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import contract.ConidEx;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.PriceCapData;
import cylerel.shared.activity.orders.PriceCapGetPresetCommand;
import cylerel.shared.activity.orders.PriceCapGetPresetRequest;
import cylerel.shared.activity.orders.PriceCapGetPresetResponse;
import cylerel.shared.activity.orders.PriceCapSavePresetRequest;
import cylerel.shared.util.BaseUIUtil;

import command.BaseOkFailCommand;

import messages.MessageProxy;

import org.json.JSONException;

import orders.IOrderRulesProcessor;
import orders.OrderPresets;
import orders.OrderRulesCommand;
import orders.OrderRulesMessage;
import orders.OrderRulesResponse;

import utils.ICallback;

/**
 * Trading settings (order presets). For a contract (its conidEx) it shows the presets that the
 * contract's order rules carry (the preset set's name, the time in force of market orders, an
 * error about them) and the buy price cap preset, which Save changes at the server (a price cap
 * preset save); a saved change is the screen's result (RESULT_OK), on which the ticket restarts or
 * asks by its request code. The main and decision maker pages name the account.
 */
public class TradingSettingsActivity extends BaseActivity<BaseSubscription> {
    private LinearLayout m_list;
    private TextView m_status;

    /**
     * @param data the link the settings were asked for with, kept as the intent data; may be null
     */
    public static Intent getStartingIntent(Activity activity, Uri data) {
        final Intent intent = new Intent(activity, TradingSettingsActivity.class);
        intent.setData(data);
        return intent;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        setContentView(m_list);
        final String title = getIntent().getStringExtra("cylerel.activity.title");
        setTitle(title != null ? title : getString(R.string.TRADING_SETTINGS), View.VISIBLE);
        BaseUIUtil.addTextRow(m_list, getString(R.string.ACCOUNT) + " " + (Control.instance().account() != null ? Control.instance().account().accountOrAllocId() : ""));
        final String conidEx = getIntent().getStringExtra("cylerel.activity.conidExchange");
        if (conidEx != null) {
            showContractPresets(conidEx);
        }
    }

    /** The presets of the contract's order rules, and its buy price cap preset with Save. */
    private void showContractPresets(String conidEx) {
        Control.instance().sendMessage(OrderRulesMessage.createRequest(conidEx, 'B'), new OrderRulesCommand(new IOrderRulesProcessor() {
            @Override
            public void onOrderRules(OrderRulesResponse response) {
                final OrderPresets presets = response.orderPresets();
                runOnUiThread(() -> {
                    if (presets == null) {
                        BaseUIUtil.addTextRow(m_list, getString(R.string.NO_PRESETS));
                        return;
                    }
                    if (presets.presetsName() != null) {
                        BaseUIUtil.addTextRow(m_list, presets.presetsName());
                    }
                    if (presets.mktTif() != null) {
                        BaseUIUtil.addTextRow(m_list, getString(R.string.MARKET_ORDERS_TIF, presets.mktTif()));
                    }
                    if (presets.errorMessage() != null) {
                        BaseUIUtil.addTextRow(m_list, presets.errorMessage());
                    }
                });
            }

            @Override
            public void fail(String error) {
                runOnUiThread(() -> BaseUIUtil.addTextRow(m_list, error));
            }
        }));
        final int conid = new ConidEx(conidEx).conid();
        BaseUIUtil.addTextRow(m_list, getString(R.string.PRICE_CAP));
        final EditText priceCap = new EditText(this);
        priceCap.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        m_list.addView(priceCap);
        final Button save = new Button(this);
        save.setText(R.string.SAVE);
        save.setOnClickListener(v -> savePriceCap(conid, priceCap.getText().toString()));
        m_list.addView(save);
        m_status = BaseUIUtil.addTextRow(m_list, "");
        try {
            Control.instance().sendMessage(new PriceCapGetPresetRequest(conid, 'B'), new PriceCapGetPresetCommand(new ICallback<PriceCapGetPresetResponse>() {
                @Override
                public void done(PriceCapGetPresetResponse result) {
                    final Double value = result.priceCapData().priceCap();
                    runOnUiThread(() -> priceCap.setText(value != null ? String.valueOf(value) : ""));
                }

                @Override
                public void fail(String reason) {
                    runOnUiThread(() -> m_status.setText(reason));
                }
            }));
        } catch (JSONException e) {
            m_status.setText(e.getMessage());
        }
    }

    /** Saves the buy price cap preset; once the server took it, the screen's result is RESULT_OK. */
    private void savePriceCap(int conid, String text) {
        try {
            final Double value = text.isEmpty() ? null : Double.valueOf(text);
            Control.instance().sendMessage(new PriceCapSavePresetRequest(new PriceCapData(value), conid, 'B'), new BaseOkFailCommand() {
                @Override
                public void ok(MessageProxy message) {
                    runOnUiThread(() -> {
                        m_status.setText(R.string.PRESET_SAVED);
                        setResult(RESULT_OK);
                    });
                }

                @Override
                public void fail(String reason) {
                    runOnUiThread(() -> m_status.setText(reason));
                }
            });
        } catch (NumberFormatException | JSONException e) {
            m_status.setText(e.getMessage());
        }
    }

    /** Opens the presets of one contract (its conidEx); the result comes back under requestCode. */
    public static void openSpecificTickerPreset(Activity activity, String conidEx, boolean asksForAutoChange, int requestCode) {
        openSpecificTickerPreset(activity, conidEx, asksForAutoChange, requestCode, null);
    }

    /** As above, with the title the screen shows (null for the default). */
    public static void openSpecificTickerPreset(Activity activity, String conidEx, boolean asksForAutoChange, int requestCode, String title) {
        final Intent intent = getStartingIntent(activity, null);
        intent.putExtra("cylerel.activity.conidExchange", conidEx);
        intent.putExtra("cylerel.activity.trading.settings.asks_for_auto_change", asksForAutoChange);
        open(activity, intent, requestCode, title);
    }

    /** Opens the trading settings' main page. */
    public static void openMainScreen(Activity activity, int requestCode, String title) {
        open(activity, getStartingIntent(activity, null), requestCode, title);
    }

    /** Opens the decision maker page of the trading settings. */
    public static void openDecisionMaker(Activity activity, int requestCode) {
        final Intent intent = getStartingIntent(activity, null);
        intent.putExtra("cylerel.activity.trading.settings.decision_maker", true);
        open(activity, intent, requestCode, null);
    }

    private static void open(Activity activity, Intent intent, int requestCode, String title) {
        if (activity == null) {
            return;
        }
        if (title != null) {
            intent.putExtra("cylerel.activity.title", title);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
