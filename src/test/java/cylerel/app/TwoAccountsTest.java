/*
 * Robolectric tests that log a two-account user in, drive each account-switching control (drawer
 * selector, web app title spinner, home page chooser), and then assert that Control's current
 * account and the shown texts follow the pick. Every test gets a fresh AppSession from logIn, and
 * stop closes it. The Impact tests replace that session under the "impact" flavour. All pickers go
 * through pick, which checks the open dialog's list before clicking an entry.
 */
package cylerel.app;

import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import control.Control;

import cylerel.activity.main.RootContainerActivity;
import cylerel.impact.finlens.ImpactFinLensWebAppActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stand-in's demo5 has two paper accounts (DU5550051 with 1,000,000.00 cash, DU5550052 with
 * 250,000.00): the account menu's selector, the home page's account chooser and a web app's
 * account spinner list both, and the account chosen becomes the app's, whose data the screens
 * then show (two-accounts-drawer.png, two-accounts-web-app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TwoAccountsTest {
    /**
     * JUnit applies the flavour rule around each test, and logInToTheImpactBuild changes its value
     * partway through a test.
     */
    @org.junit.Rule
    public final AppSession.Flavour m_flavour = new AppSession.Flavour();
    /**
     * Replaced on every login, so stop always closes whichever session is current, including one
     * opened after the flavour switch.
     */
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession("demo5", "demo555");
    }

    @After
    public void stop() throws Exception {
        m_session.close();
    }

    /** demo5 logs out and into the Impact build. */
    private void logInToTheImpactBuild() throws Exception {
        // The steps run in order: the running session closes, the flavour is set, and only then
        // does a new session start, so the new session is opened under the Impact flavour.
        m_session.close();
        m_flavour.set("impact");
        logIn();
    }

    @Test
    public void accountMenuSwitchesToTheOtherAccountAndShowsItsTotals() throws Exception {
        RootContainerActivity main = m_session.m_main;
        // Preconditions for the test: exactly two accounts, with the first one current, so index 1
        // in pick means switching to the other account.
        assertEquals(2, Control.instance().allocatDataHolder().accounts().size());
        assertEquals("DU5550051", Control.instance().account().accountCode());
        main.getTwsToolbar().getNavigationView().performClick();
        // The drawer opens asynchronously, so the menu list is read only once the drawer reports
        // open.
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        View list = main.findViewById(R.id.nav_menu_list);
        // Waits until the first account's cash total appears before checking its code in the same
        // list.
        waitFor(() -> AppSession.texts(list).contains("1,000,000.00"));
        assertTrue(AppSession.texts(list).toString(), AppSession.texts(list).contains("DU5550051"));

        main.findViewById(R.id.accountMenuAccSelectorContainer).performClick();
        // Index 1 is DU5550052, the second entry in the expected order.
        pick(1, "DU5550051", "DU5550052");
        // The list is reread after the switch, and the second account's total appearing shows the
        // menu refreshed for it.
        waitFor(() -> AppSession.texts(list).contains("250,000.00"));
        assertEquals("DU5550052", Control.instance().account().accountCode());
        List<String> texts = AppSession.texts(list);
        assertTrue(texts.toString(), texts.contains("250,000.00") && texts.contains("DU5550052"));
        Screens.save(main, "two-accounts-drawer");
    }

    @Test
    public void webAppsAccountSpinnerLoadsItForTheChosenAccount() throws Exception {
        logInToTheImpactBuild();
        AppSession.openLink(m_session.m_main, "tws://lens");
        Intent started = AppSession.nextStarted();
        assertEquals(ImpactFinLensWebAppActivity.class.getName(), started.getComponent().getClassName());
        Activity lens = AppSession.show(ImpactFinLensWebAppActivity.class, started);
        // The lens page is found by its path, and its last loaded URL must carry the initially
        // current account's id.
        String url = shadowOf(WebAppsTest.webView(lens.getWindow().getDecorView(), "/webapp/financial_lens")).getLastLoadedUrl();
        assertTrue(url, url.contains("acctId=DU5550051"));

        // the title bar's spinner shows the account and lists both
        TextView spinner = lens.findViewById(R.id.acc_spinner);
        waitFor(() -> spinner.isShown());
        assertEquals("DU5550051", spinner.getText().toString());
        spinner.performClick();
        pick(1, "DU5550051", "DU5550052");
        // The web view is looked up by the new account's id rather than the page path, which ties
        // this step to the reload after the pick.
        WebAppsTest.webView(lens.getWindow().getDecorView(), "acctId=DU5550052");
        assertEquals("DU5550052", spinner.getText().toString());
        assertEquals("DU5550052", Control.instance().account().accountCode());
        Screens.save(lens, "two-accounts-web-app");
    }

    /** The Impact lens's explore page offers the two accounts; its lists page opens with the chooser off. */
    @Test
    public void impactListsPageOpensWithoutTheAccountChooser() throws Exception {
        logInToTheImpactBuild();
        AppSession.openLink(m_session.m_main, "tws://idb/explore");
        Activity explore = AppSession.show(cylerel.impact.explore.ExploreWebAppActivity.class, AppSession.nextStarted());
        View chooser = explore.findViewById(R.id.account_selector_container);
        // The chooser on the explore page may appear later than the activity, so the test waits
        // for it before asserting.
        waitFor(chooser::isShown);
        assertTrue(chooser.isShown());
        AppSession.openLink(m_session.m_main, "tws://idb/popularLists");
        Activity lists = AppSession.show(cylerel.impact.list.ImpactListWebappActivity.class, AppSession.nextStarted());
        WebAppsTest.webView(lists.getWindow().getDecorView(), "/webapp/impact_dashboard/popularLists");
        // The check is for GONE, so a merely invisible chooser would fail.
        assertEquals(View.GONE, lists.findViewById(R.id.account_selector_container).getVisibility());
    }

    @Test
    public void homePagesAccountChooserChangesTheAppsAccount() {
        RootContainerActivity main = m_session.m_main;
        // The home page web view is located before the account chooser container is looked up.
        WebAppsTest.webView(main.getWindow().getDecorView(), "/webapp/home");
        View container = main.findViewById(R.id.account_selector_container);
        waitFor(() -> container.isShown());
        TextView chooser = container.findViewById(R.id.acc_spinner);
        assertEquals("DU5550051", chooser.getText().toString());
        chooser.performClick();
        pick(1, "DU5550051", "DU5550052");
        assertEquals("DU5550052", Control.instance().account().accountCode());
        assertEquals("DU5550052", chooser.getText().toString());
    }

    /** Checks the open account list and picks the entry at the index. */
    private static void pick(int index, String... accounts) {
        // Takes the most recent dialog to be the account list opened by the caller's click; the
        // cast fails if the latest dialog is another kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The count must match exactly, so an extra or missing account fails before any click.
        assertEquals(accounts.length, items.getAdapter().getCount());
        for (int i = 0; i < accounts.length; i++) {
            // Items are compared in order through String.valueOf, so the adapter's item type does
            // not matter.
            assertEquals(accounts[i], String.valueOf(items.getAdapter().getItem(i)));
        }
        // No item view is passed; the position and id are both the index.
        items.performItemClick(null, index, index);
        // Returns only once the dialog is gone, so callers' assertions see the state after the
        // pick.
        waitFor(() -> !dialog.isShowing());
    }
}
