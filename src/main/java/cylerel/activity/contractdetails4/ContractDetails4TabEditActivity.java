package cylerel.activity.contractdetails4;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The editor of the order of the fourth contract details screen's tabs. Its content is not part of
 * this program; it opens empty. Closing it tells the contract pages (TABS_EDITOR_CLOSED), which
 * rebuild their tabs.
 */
public class ContractDetails4TabEditActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onDestroyGuarded() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("TABS_EDITOR_CLOSED"));
        super.onDestroyGuarded();
    }
}
