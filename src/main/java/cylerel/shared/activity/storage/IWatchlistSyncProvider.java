package cylerel.shared.activity.storage;

import cylerel.shared.persistent.QuotePagePersistentItem;

import java.util.Vector;

/**
 * The watchlist sync screen as the sync steps see it.
 */
public interface IWatchlistSyncProvider {

    /**
     * Enables the start button when the current choice can be synced.
     */
    void checkMergeStartButtonEnabled();

    /**
     * True when the chosen watchlists are more than the user may keep.
     */
    boolean numWatchlistsExceeded();

    /**
     * Shows how many watchlists have been downloaded so far.
     */
    void setDownloadProgress(int num);

    /**
     * @param close true closes the screen too
     */
    void dismissDownloadProgressDialog(boolean close);

    /**
     * Tells the user that no watchlists were found to sync.
     */
    void showNotFoundInfo();

    /**
     * Makes the given watchlists the user's watchlists.
     *
     * @param startUserCreation true when the user goes on to create watchlists (the screen then
     *                          closes)
     */
    void handleRebuildWatchlists(Vector<QuotePagePersistentItem> watchlists, boolean startUserCreation);
}
