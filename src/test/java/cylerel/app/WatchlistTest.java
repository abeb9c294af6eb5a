package cylerel.app;

import static org.junit.Assert.assertEquals;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import cylerel.impact.search.ImpactQueryContractActivity;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The watchlists page: the Impact search's quick add shows on the Watchlist page with the
 * stand-in's last price (target/screens/impact-watchlist.png), whose row opens the contract; a
 * tws://wls link opens the page of its watchlist (watchlists.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WatchlistTest {
    private final String m_flavour = System.getProperty("cylerel.flavour");

    @After
    public void restoreFlavour() {
        if (m_flavour == null) {
            System.clearProperty("cylerel.flavour");
        } else {
            System.setProperty("cylerel.flavour", m_flavour);
        }
    }

    @Test
    public void quickAddedContractShowsOnTheWatchlistPageAndOpensItsDetails() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://csrch");
            ImpactQueryContractActivity search = AppSession.show(ImpactQueryContractActivity.class, nextStarted());
            ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("msft");
            RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
            waitFor(() -> texts(results).contains("MSFT"));
            results.getChildAt(0).findViewById(R.id.quick_add).performClick();
            AppSession.leave(search);

            Menu menu = ((BottomNavigationView) session.m_main.findViewById(R.id.bottomNavigation)).getMenu();
            session.m_main.findViewById(menu.getItem(2).getItemId()).performClick();
            waitFor(() -> session.m_main.findViewById(R.id.quotes_rows) != null
                    && texts(session.m_main.findViewById(R.id.quotes_rows)).contains("410.00"));
            ViewGroup rows = session.m_main.findViewById(R.id.quotes_rows);
            assertEquals(List.of("MSFT", "410.00"), texts(rows));
            Screens.save(session.m_main, "impact-watchlist");

            rows.getChildAt(0).performClick();
            Intent details = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), details.getComponent().getClassName());
            assertEquals("272093@NASDAQ", ((ContractSelectedParcelable) details.getParcelableExtra("cylerel.contractdetails.data")).conidExch());
        }
    }

    @Test
    public void watchlistLinkOpensThePageOfItsWatchlist() throws Exception {
        try (AppSession session = new AppSession()) {
            AppSession.openLink(session.m_main, "tws://wls/L1");
            AppSession.openLink(session.m_main, "tws://wls/L2");
            TabLayout tabs = session.m_main.findViewById(R.id.quotes_tabs);
            waitFor(() -> tabs.getSelectedTabPosition() == 1);
            assertEquals(2, tabs.getTabCount());
            assertEquals(1, tabs.getSelectedTabPosition());
            AppSession.openLink(session.m_main, "tws://wls/L1");
            TabLayout shown = session.m_main.findViewById(R.id.quotes_tabs);
            waitFor(() -> shown.getSelectedTabPosition() == 0);
            assertEquals(0, shown.getSelectedTabPosition());
            Screens.save(session.m_main, "watchlists");
        }
    }
}
