/*
 * Hosts the watchlist synchronisation screen. It inflates the layout, wires the toolbar back
 * button, and forwards lifecycle events, dialog creation and every IWatchlistSyncProvider call to
 * a WatchlistSyncActLogic instance. That logic object is created in onCreateGuarded, and the later
 * callbacks use it without a null check, so they rely on that call having run first. The only
 * behaviour defined here is refreshWatchlistView, which asks the quotes subscription from the
 * subscription manager to reload its pages.
 */
package cylerel.activity.storage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.quotes.QuotesSubscription;
import cylerel.app.R;
import cylerel.shared.activity.quotes.IQuotesSubscription;
import cylerel.shared.activity.storage.IWatchlistSyncProvider;
import cylerel.shared.activity.storage.WatchlistSyncActLogic;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.QuotePagePersistentItem;

import java.util.Vector;

import utils.S;

public class WatchlistSyncActivity extends BaseActivity implements IWatchlistSyncProvider {
    /**
     * Assigned once in onCreateGuarded; every delegate below dereferences it directly.
     */
    private WatchlistSyncActLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.watchlist_sync);

        getTwsToolbar()
                .getNavigationView()
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });

        // The anonymous subclass supplies the refresh step that reloads quote pages through this
        // app's QuotesSubscription.
        m_logic = new WatchlistSyncActLogic() {

            @Override
            public void refreshWatchlistView() {
                IQuotesSubscription iqs =
                        SharedFactory.getSubscriptionMgr().quotesSubscription();
                S.log("refreshWatchlistView()  qSubscription=" + iqs);
                // When the manager has no quotes subscription the refresh is skipped; otherwise
                // the cast assumes the subscription is a QuotesSubscription.
                if (null != iqs) {
                    ((QuotesSubscription) iqs).reLoadPages();
                }
            }
        };
        // Must follow setContentView, because the logic receives the decor view holding the
        // inflated watchlist_sync layout.
        m_logic.onCreateGuarded(this, this.getWindow().getDecorView(), savedInstanceState);
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The base pause runs before the logic's pause; on resume the base also runs first.
        m_logic.onPause();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_logic.onResumeGuarded();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        m_logic.onSaveInstanceStateGuarded(outState);
    }

    @Override
    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
        super.onRestoreInstanceStateGuarded(savedInstanceState);
        // Restored state goes to loadInstanceState, which pairs with onSaveInstanceStateGuarded
        // above.
        m_logic.loadInstanceState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The logic gets the first chance at each dialog id; when it returns null, the base
        // implementation handles the id.
        Dialog d = m_logic.onCreateDialog(id);
        if (d != null) {
            return d;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        m_logic.onPostCreate(savedInstanceState);
    }

    @Override
    public void checkMergeStartButtonEnabled() {
        m_logic.checkMergeStartButtonEnabled();
    }

    @Override
    public boolean numWatchlistsExceeded() {
        return m_logic.numWatchlistsExceeded();
    }

    @Override
    public void setDownloadProgress(int num) {
        m_logic.setDownloadProgress(num);
    }

    @Override
    public void dismissDownloadProgressDialog(boolean close) {
        m_logic.dismissDownloadProgressDialog(close);
    }

    @Override
    public void showNotFoundInfo() {
        m_logic.showNotFoundInfo();
    }

    @Override
    public void handleRebuildWatchlists(Vector<QuotePagePersistentItem> watchlists, boolean startUserCreation) {
        m_logic.handleRebuildWatchlists(watchlists, startUserCreation);
    }

}
