package cylerel.app;

import static org.junit.Assert.assertEquals;
import static cylerel.app.AppSession.waitFor;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The watchlists page of the standard build: a tws://wls link opens the page of its watchlist,
 * adding a library watchlist the user has not got (target/screens/watchlists.png). The Impact
 * Watchlist page with a quick-added contract: ImpactTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchlistTest {

    @Test
    public void watchlistLinkOpensThePageOfItsWatchlist() throws Exception {
        try (AppSession session = new AppSession()) {
            // the pages the user kept before, one tab each
            int before = cylerel.shared.persistent.UserPersistentStorage.instance().quotePages().size();
            AppSession.openLink(session.m_main, "tws://wls/L1");
            AppSession.openLink(session.m_main, "tws://wls/L2");
            TabLayout tabs = session.m_main.findViewById(R.id.quotes_tabs);
            assertEquals(before + 2, tabs.getTabCount());
            assertEquals(before + 1, tabs.getSelectedTabPosition());
            AppSession.openLink(session.m_main, "tws://wls/L1");
            assertEquals(before, tabs.getSelectedTabPosition());
            waitFor(() -> !tabs.isLayoutRequested());
            Screens.save(session.m_main, "watchlists");
        }
    }
}
