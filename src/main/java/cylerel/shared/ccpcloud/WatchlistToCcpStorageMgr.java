package cylerel.shared.ccpcloud;

import cylerel.shared.persistent.QuotePagePersistentItem;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.Vector;

/**
 * The user's watchlists (quote pages) as kept in the user storage and identified by the
 * watchlist ids of the cloud (CCP) storage.
 */
public final class WatchlistToCcpStorageMgr {

    private WatchlistToCcpStorageMgr() {
    }

    /**
     * The position of the watchlist with this id among the user's quote pages, or -1 when the
     * user has none with it (or no user is known).
     */
    public static int findPageIdxById(String watchlistId) {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage == null || watchlistId == null) {
            return -1;
        }
        final Vector<QuotePagePersistentItem> pages = storage.quotePages();
        for (int i = 0; i < pages.size(); i++) {
            if (watchlistId.equals(pages.get(i).id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the library watchlist with this id to the user's quote pages, at the end, then runs
     * onDone (on the calling thread).
     *
     * @param replaceExisting true replaces a page that has this id already; false keeps it
     */
    public static void addWatchlistFromLibrary(String watchlistId, String name, boolean replaceExisting, Runnable onDone) {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            synchronized (WatchlistToCcpStorageMgr.class) {
                final Vector<QuotePagePersistentItem> pages = storage.quotePages();
                final int idx = findPageIdxById(watchlistId);
                if (idx < 0) {
                    pages.add(new QuotePagePersistentItem(watchlistId, name, null));
                } else if (replaceExisting) {
                    pages.set(idx, new QuotePagePersistentItem(watchlistId, name, null));
                }
                storage.quotePages(pages);
            }
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
