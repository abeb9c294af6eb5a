package cylerel.activity.contractdetails4;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The editor of a web section of the fourth contract details screen (the section's server name in
 * "cylerel.contractdetails4.sectionId", its title's string resource in "cylerel.activity.title").
 * It shows nothing. Closing it tells the contract pages
 * (SECTIONS_EDITOR_CLOSED), which rebuild their sections.
 */
public class ContractDetails4WebSectionEditActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onDestroyGuarded() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("SECTIONS_EDITOR_CLOSED"));
        super.onDestroyGuarded();
    }
}
