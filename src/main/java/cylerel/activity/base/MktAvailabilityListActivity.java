/*
 * Base table-list activity that gathers market-data availability notices into one prompt dialog,
 * id 6, and keeps them across recreation in a parcelable storage. Each notice is added to the
 * storage. The first notice shows the dialog and later ones only refresh its message. A user
 * choice stores the items, clears the storage, removes the dialog and asks the subclass to refresh
 * its data.
 */
package cylerel.activity.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.IMarketDataAvailabilityDialogCallback;
import cylerel.shared.activity.base.MarketDataAvailabilityStorage;
import cylerel.ui.table.TableListActivity;

import scanner.CodeText;

/**
 * @param <T> type of subscription
 */
abstract public class MktAvailabilityListActivity<T extends BaseSubscription> extends TableListActivity<T, IBaseFragment> implements IMarketDataAvailabilityDialogCallback {

    private MarketDataAvailabilityStorage m_dataAvailabilityStorage;

    /**
     * Set when onCreateDialog builds the prompt and nulled in clearStorage, so a null value means
     * no prompt exists.
     */
    private AlertDialog m_mktDataDialog;


    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // restore market data availability storage
        // create market data availability storage
        m_dataAvailabilityStorage = savedInstanceState != null
                ? savedInstanceState.<MarketDataAvailabilityStorage>getParcelable(
                "cylerel.form.quotes.mktDataAvailability")
                : new MarketDataAvailabilityStorage();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        // save market data availability storage
        outState.putParcelable("cylerel.form.quotes.mktDataAvailability", m_dataAvailabilityStorage);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == 6) {
            m_mktDataDialog = MarketDataAvailabilityStorage.createMarkedDataPromptDialog(this, this);
            return m_mktDataDialog;
        }
        return super.onCreateDialog(id);
    }


    public void onShowMarketDataAvailabilityDialog(String contractStr, CodeText codeText) {
        m_dataAvailabilityStorage.add(contractStr, codeText);
        // With no prompt yet, showDialog builds it through onCreateDialog; otherwise only the
        // message is refreshed so it includes the new entry.
        if (m_mktDataDialog == null) {
            showDialog(6);
        } else {
            m_mktDataDialog.setMessage(m_dataAvailabilityStorage.getMessage());
        }

    }

    abstract public void notifyDataSetChanged();


    public void onDataAvailabilitySelected(boolean isInsistOnDelayedData) {
        m_dataAvailabilityStorage.storeItems(isInsistOnDelayedData);
        clearStorage();
    }


    public void clearStorage() {
        m_dataAvailabilityStorage.clear();
        m_mktDataDialog = null;
        // removeDialog drops the cached managed dialog, so the next showDialog(6) builds a fresh
        // prompt instead of reusing the old one.
        removeDialog(6);
        notifyDataSetChanged();
    }

    @Override
    public String getMdDialogMessage() {
        return m_dataAvailabilityStorage.getMessage().toString();
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public IBaseFragment createFragment() {
        return null;
    }
}
