package cylerel.impact.quotes;

import amc.persistent.QuotePersistentItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import contract.ContractSelector;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.QuotePagePersistentItem;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.List;
import java.util.Vector;

/**
 * Adding contracts to the user's watchlist from Impact screens. The result goes out as a local
 * broadcast, which the screens receive with an AddToWatchlistResultBroadcastReceiver.
 */
public final class ImpactQuotesUtils {

    public static final String ADD_TO_WATCHLIST_RESULT_ACTION = "cylerel.impact.quotes.ADD_TO_WATCHLIST_RESULT";
    public static final String MESSAGE_EXTRA = "cylerel.impact.quotes.message";
    public static final String CHANGED_EXTRA = "cylerel.impact.quotes.watchlist_changed";

    private ImpactQuotesUtils() {
    }

    /**
     * Adds the contracts that are not in it yet to the user's first watchlist (made if the user
     * has none), then broadcasts the result message.
     *
     * @param qatw how the user asked for the quick add
     */
    public static void addToWatchlist(List<QuotePersistentItem> contracts, ContractSelector.QuickAddToWatchlist qatw,
                                      LocalBroadcastManager lbm) {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage == null) {
            return;
        }
        final Vector<QuotePagePersistentItem> pages = storage.quotePages();
        if (pages.isEmpty()) {
            pages.add(new QuotePagePersistentItem(null, L.getString(R.string.WATCHLIST), null));
        }
        final QuotePagePersistentItem page = pages.get(0);
        int added = 0;
        for (QuotePersistentItem contract : contracts) {
            if (!contains(page, contract)) {
                page.quotes().add(contract);
                added++;
            }
        }
        final boolean changed = added > 0;
        if (changed) {
            storage.quotePages(pages);
        }
        final Intent intent = new Intent(ADD_TO_WATCHLIST_RESULT_ACTION);
        intent.putExtra(CHANGED_EXTRA, changed);
        intent.putExtra(MESSAGE_EXTRA, L.getString(changed ? R.string.ADDED_TO_WATCHLIST_X : R.string.ALREADY_IN_WATCHLIST_X, page.name()));
        lbm.sendBroadcast(intent);
    }

    private static boolean contains(QuotePagePersistentItem page, QuotePersistentItem contract) {
        final String conidEx = contract.conidExchObj().conIdExchange();
        for (QuotePersistentItem quote : page.quotes()) {
            if (conidEx.equals(quote.conidExchObj().conIdExchange())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the results of addToWatchlist while registered.
     */
    public abstract static class AddToWatchlistResultBroadcastReceiver extends BroadcastReceiver {

        public void registerReceiver(LocalBroadcastManager lbm) {
            lbm.registerReceiver(this, new IntentFilter(ADD_TO_WATCHLIST_RESULT_ACTION));
        }

        public void unregisterReceiver(LocalBroadcastManager lbm) {
            lbm.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String message = intent.getStringExtra(MESSAGE_EXTRA);
            if (intent.getBooleanExtra(CHANGED_EXTRA, false)) {
                onWatchlistChanged(message);
            } else {
                onWatchlistUnchanged(message);
            }
        }

        /**
         * Contracts were added; the message says where.
         */
        public abstract void onWatchlistChanged(String message);

        /**
         * Nothing was added (the contracts were there already).
         */
        public void onWatchlistUnchanged(String message) {
        }
    }

    /**
     * Shows each result message in a snack bar.
     */
    public abstract static class SimpleAddToWatchlistResultBroadcastReceiver extends AddToWatchlistResultBroadcastReceiver {

        public abstract void makeSnackbar(String text);

        @Override
        public void onWatchlistChanged(String message) {
            makeSnackbar(message);
        }

        @Override
        public void onWatchlistUnchanged(String message) {
            makeSnackbar(message);
        }
    }
}
