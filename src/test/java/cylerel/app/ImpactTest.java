package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cylerel.impact.legal.ImpactLegalActivity;
import cylerel.impact.login.HsbcLoginActivity;
import cylerel.impact.login.ImpactLoginActivity;
import cylerel.impact.login.ImpactLoginHelpActivity;
import cylerel.impact.portfolio.ImpactPortfolioContainerFragment;
import cylerel.impact.quotes.ImpactQuotesFragment;
import cylerel.shared.activity.login.SelectRegionBottomSheetDialogFragment;
import cylerel.shared.interfaces.SharedFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Impact and HSBC flavours (cylerel.flavour): the Impact login to the stand-in and its main
 * screen with the bottom navigation (target/screens/impact-main.png), the HSBC login screen
 * (hsbc-login.png) with its region sheet (hsbc-region.png) and login help, and the legal screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImpactTest {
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
    public void impactLoginShowsBottomNavigation() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        assertEquals(ImpactLoginActivity.class, LoginSubscription.loginActivityClass());
        try (AppSession session = new AppSession()) {
            BottomNavigationView nav = session.m_main.findViewById(R.id.bottomNavigation);
            Screens.save(session.m_main, "impact-main");
            List<String> titles = new ArrayList<>();
            Menu menu = nav.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
            assertEquals(List.of("Home", "Portfolio", "Watchlist", "Explore", "Open account"), titles);

            nav.findViewById(menu.getItem(1).getItemId()).performClick();
            waitFor(() -> session.m_main.getFragment() instanceof ImpactPortfolioContainerFragment);
            assertTrue(session.m_main.getFragment() instanceof ImpactPortfolioContainerFragment);
            assertEquals(1, nav.getSelectedItemId());

            nav.findViewById(menu.getItem(2).getItemId()).performClick();
            waitFor(() -> session.m_main.getFragment() instanceof ImpactQuotesFragment);
            assertEquals(2, nav.getSelectedItemId());

            nav.findViewById(menu.getItem(3).getItemId()).performClick();
            Intent explore = nextStarted();
            assertEquals(SharedFactory.getClassProvider().getImpactExploreWebActivity().getName(), explore.getComponent().getClassName());
        }
    }

    @Test
    public void hsbcLoginChoosesRegionThenOpensHelp() throws Exception {
        System.setProperty("cylerel.flavour", "hsbc");
        assertEquals(HsbcLoginActivity.class, LoginSubscription.loginActivityClass());
        HsbcLoginActivity login = AppSession.show(HsbcLoginActivity.class, new Intent());
        assertShown(login, "No region selected");
        Screens.save(login, "hsbc-login");

        // no region yet: LOG IN asks for one first
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG) != null);
        DialogFragment sheet = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(SelectRegionBottomSheetDialogFragment.TAG);
        assertNotNull(sheet);
        View sheetView = sheet.requireDialog().getWindow().getDecorView();
        RecyclerView regions = sheetView.findViewById(R.id.region_list_view);
        waitFor(() -> regions.getChildCount() == 2);
        Screens.save(login, "hsbc-region");
        regions.getChildAt(0).findViewById(R.id.rowItem).performClick();
        sheetView.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "AU".equals(cylerel.shared.persistent.Config.INSTANCE.hsbcRegionCode()));
        assertShown(login, "Australia");

        // the HSBC app is not on the device: the help tells to download it
        login.findViewById(R.id.loginButton).performClick();
        Intent help = nextStarted();
        assertEquals(ImpactLoginHelpActivity.class.getName(), help.getComponent().getClassName());
        ImpactLoginHelpActivity helpScreen = AppSession.show(ImpactLoginHelpActivity.class, help);
        assertShown(helpScreen, "Download the HSBC app");
    }

    @Test
    public void legalPageOpensForDisclosuresInImpact() throws Exception {
        System.setProperty("cylerel.flavour", "impact");
        Intent intent = SharedFactory.getDisclosuresHelper().getStartIntent(Robolectric.setupActivity(android.app.Activity.class), null, null);
        assertEquals(ImpactLegalActivity.class.getName(), intent.getComponent().getClassName());
        ImpactLegalActivity legal = AppSession.show(ImpactLegalActivity.class, intent);
        assertTrue(legal.getFragment() instanceof cylerel.impact.legal.ImpactLegalFragment);
        Screens.save(legal, "impact-legal");
    }

    /** Waits until the screen shows the text, then checks that it does. */
    private static void assertShown(android.app.Activity activity, String text) {
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown + " has " + text, shown.contains(text));
    }
}
