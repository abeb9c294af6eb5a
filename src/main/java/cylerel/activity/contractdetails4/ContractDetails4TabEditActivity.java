package cylerel.activity.contractdetails4;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

import java.util.Collections;
import java.util.List;

/**
 * The editor of the order of the fourth contract details screen's tabs: the tabs in their order,
 * each moved up or down, the order stored at once where the pages read it
 * (ContractDetails4TabDescriptor.getTabs). Closing it tells the contract pages (TABS_EDITOR_CLOSED),
 * which rebuild their tabs.
 */
public class ContractDetails4TabEditActivity extends BaseActivity<BaseSubscription> {
    private LinearLayout m_list;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        setContentView(m_list);
        setTitle(getString(R.string.REARRANGE_TABS), android.view.View.VISIBLE);
        showTabs();
    }

    private void showTabs() {
        m_list.removeAllViews();
        final List<ContractDetails4TabDescriptor> tabs = ContractDetails4TabDescriptor.orderedTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final LinearLayout row = new LinearLayout(this);
            final TextView title = new TextView(this);
            title.setText(tabs.get(i).title());
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            addMoveButton(row, R.string.MOVE_UP, tabs, i, i - 1);
            addMoveButton(row, R.string.MOVE_DOWN, tabs, i, i + 1);
            m_list.addView(row);
        }
    }

    /** A button that swaps the tab at index with the one at target, where there is one. */
    private void addMoveButton(LinearLayout row, int text, List<ContractDetails4TabDescriptor> tabs, int index, int target) {
        final Button button = new Button(this);
        button.setText(text);
        button.setEnabled(target >= 0 && target < tabs.size());
        button.setOnClickListener(v -> {
            Collections.swap(tabs, index, target);
            ContractDetails4TabDescriptor.storeOrder(tabs);
            showTabs();
        });
        row.addView(button);
    }

    @Override
    public void onDestroyGuarded() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("TABS_EDITOR_CLOSED"));
        super.onDestroyGuarded();
    }
}
