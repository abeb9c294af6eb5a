/*
 * Builds the alert list in code: a "New alert" button above a vertical list, inside a ScrollView.
 * AlertsLogic fills a BaseRowTableModel, and the model's extra listener redraws the whole list on
 * each change. The data is subscribed on resume and unsubscribed on pause, so updates arrive only
 * while the screen is in the foreground. Each line and the button open AlertEditActivity, carrying
 * the names of all listed alerts.
 */
package cylerel.activity.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import amc.datamodel.orders.AlertRow;
import amc.datamodel.orders.AlertsLogic;
import amc.datamodel.orders.BaseOrderRow;
import amc.datamodel.orders.IOrdersPlatformDependentActions;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

import orders.OrderDataRecord;

import java.util.ArrayList;

import utils.BaseDataRecord;

/**
 * The screen that lists the user's alerts (the account menu's Alerts entry): one line per alert of
 * the current account, its name and status, kept up to date by AlertsLogic. A line opens the
 * alert in the alert editor; "New alert" opens the editor for a new one.
 */
public class AlertsListActivity extends BaseActivity<BaseSubscription> {
    private LinearLayout m_list;
    private AlertsLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // Emptied and refilled by showRows on every model change.
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        Button newAlert = new Button(this);
        newAlert.setText(R.string.NEW_ALERT);
        newAlert.setOnClickListener(v -> startActivity(editIntent()));
        content.addView(newAlert);
        content.addView(m_list);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);
        // An empty subclass of the model; showRows is hooked in as its extra listener.
        BaseRowTableModel model = new BaseRowTableModel() { };
        model.addExtraListener(this::showRows);
        m_logic = new AlertsLogic(model, new IOrdersPlatformDependentActions() {
            @Override
            public BaseTableRow createRow(BaseDataRecord record, BaseTableRow oldRow) {
                // Each record becomes an AlertRow, built from the record and the row it replaces,
                // if any.
                return new AlertRow((OrderDataRecord) record, (BaseOrderRow) oldRow);
            }

            @Override
            public void runInUIThread(Runnable runnable) {
                // Callbacks that AlertsLogic posts run on the UI thread, where showRows can touch
                // the views.
                AlertsListActivity.this.runOnUiThread(runnable);
            }

            @Override
            public void showUserMsg(String message) {
                Toast.makeText(AlertsListActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_logic.subscribeData();
    }

    @Override
    public void onPauseGuarded() {
        // Unsubscribed before super.onPauseGuarded, so no rows arrive after pausing.
        m_logic.unsubscribeData();
        super.onPauseGuarded();
    }

    private void showRows() {
        // Every update rebuilds all lines rather than patching single ones.
        m_list.removeAllViews();
        for (Object row : m_logic.tableModel().rows()) {
            BaseOrderRow alert = (BaseOrderRow) row;
            TextView text = new TextView(this);
            text.setPadding(24, 24, 24, 24);
            text.setText(alert.getDescription() + "  " + alert.getStatus());
            // The record key is cast to Long and passed as the order id, which the editor opens as
            // an existing alert.
            text.setOnClickListener(v -> startActivity(editIntent().putExtra("cylerel.act.order.orderId", (Long) alert.m_record.key())));
            m_list.addView(text);
        }
    }

    /** The editor, with the names of the alerts listed (a new alert must not take one of them). */
    private Intent editIntent() {
        // Names are collected from the rows shown now, for both a new alert and an edited one.
        ArrayList<String> names = new ArrayList<>();
        for (Object row : m_logic.tableModel().rows()) {
            names.add(((BaseOrderRow) row).m_record.orderDescription());
        }
        return new Intent(this, AlertEditActivity.class).putStringArrayListExtra("cylerel.activity.alerts.AlertNames", names);
    }
}
