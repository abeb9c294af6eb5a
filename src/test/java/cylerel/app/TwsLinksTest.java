package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;
import static cylerel.app.WebAppsTest.find;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import control.Control;

import cylerel.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.quotes.QuotesFragment;
import cylerel.activity.tradelaunchpad.TwsTradeLaunchpadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The tws:// links (MobileTool): after login as demo1, each link, as a web page hands it on,
 * opens the tool that the code names; the stand-in hears of each opened link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TwsLinksTest {
    /**
     * The build flavour the app runs as; logInToTheImpactBuild changes it between closing one
     * session and logging in again.
     */
    @org.junit.Rule
    public final AppSession.Flavour m_flavour = new AppSession.Flavour();
    /**
     * Replaced on every login, so it always refers to the current session; m_main is filled only
     * once the main screen is shown.
     */
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        // A new session per login, so no server state or started intent carries over from an
        // earlier test or login.
        m_session = AppSession.standIns();
        // Set before the login, so these features are in place when demo1 logs in; links to tools
        // outside this list are expected to be refused.
        m_session.m_server.world().allowedFeatures("demo1", "web_news,ibot,physical_delivery,stock_scanners,option_wizard");
        AppSession.logIn("demo1", "demo123");
        // The main screen is only started after the login completes, so the next started Intent is
        // read only after this wait.
        waitFor(() -> Client.instance().isLoginDone());
        // The first Intent started after the login is taken to be the main screen's; the tests
        // open their links from it.
        m_session.m_main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
    }

    @After
    public void stopServers() throws Exception {
        // Also called by logInToTheImpactBuild, so a test that switches builds closes two sessions
        // in all.
        m_session.close();
    }

    /** demo1 logs out and into the Impact build. */
    private void logInToTheImpactBuild() throws Exception {
        // The old session must be closed before the flavour changes, so the new login runs
        // entirely in the Impact build.
        m_session.close();
        m_flavour.set("impact");
        // Reruns the same setup, with the same allowed features, and replaces m_session and
        // m_main.
        logIn();
    }

    @Test
    public void linksStartTheScreensOfTheirTools() {
        // link, the screen it starts, an extra the tool gives it and its value (or null)
        Object[][] links = {
                {"tws://MTA", cylerel.activity.mta.MtaActivity.class, null, null},
                {"tws://acn", cylerel.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity.class, null, null},
                {"tws://scn", cylerel.activity.scanners.ScannersListActivity.class, null, null},
                {"tws://stk_scn", cylerel.activity.scanners.ScannerFiltersActivity.class, null, null},
                {"tws://video/feed1", cylerel.activity.video.VideoActivity.class, "cylerel.activity.video.extra_video_feed_id", "feed1"},
                {"tws://fyi/N1", cylerel.activity.ibbot.IBBotActivity.class, "cylerel.bot.intent.id", "fyi2"},
                {"tws://physdel", cylerel.activity.futuredelivery.DeliveryIntentActivity.class, null, null},
                {"tws://refer", cylerel.activity.rating.TwsFriendReferralActivity.class, null, null},
                {"tws://news/tradeWorldwide", cylerel.activity.melneno.restapiwebapp.tradeworldwide.TradeWorldwideActivity.class, null, null},
                {"tws://trn", cylerel.activity.liveorders.OrdersTradesActivity.class, null, null},
                {"tws://idb", cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity.class, null, null},
                {"tws://fbk", cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity.class, null, null},
                // The option wizard without a contract asks for the underlying first.
                {"tws://owiz", cylerel.activity.selectcontract.QueryContractActivity.class, "cylerel.selectcontract.redirect_target", "OPTIONS_WIZARD"},
                {"tws://qr-codes?sid=S17", cylerel.activity.ibkey.enableuser.sessionid.IbKeySIdEnableUserActivity.class,
                        cylerel.activity.ibkey.enableuser.sessionid.IbKeySIdEnableUserActivity.SESSION_ID, "S17"},
        };
        // Opens the links in table order; each link must start its screen before the next one is
        // opened.
        openEach(links);
        // The stand-in got a telemetry event of each link opened.
        waitFor(() -> m_session.m_server.world().telemetry().size() >= links.length);
        // Telemetry can arrive in any order, so each link is looked up among all events rather
        // than by position.
        for (Object[] link : links) {
            assertTrue(link[0] + " " + m_session.m_server.world().telemetry(), m_session.m_server.world().telemetry().stream()
                    .anyMatch(e -> e.contains("\"mobile_tool_open\"") && e.replace("\\/", "/").contains("\"" + link[0] + "\"")));
        }
    }

    @Test
    public void linksActInPlaceOnTheMainScreen() {
        RootContainerActivity main = m_session.m_main;
        // All four in-place links act on fragments of this one manager, so no new screen is
        // started for them.
        FragmentManager fm = main.getSupportFragmentManager();
        // A watchlist link switches the main screen to the watchlists page.
        AppSession.openLink(main, "tws://wls/1");
        // Pages switch asynchronously, so each check waits for the fragment before asserting.
        waitFor(() -> find(fm, QuotesFragment.class) != null);
        assertNotNull(find(fm, QuotesFragment.class));
        // fab switches it to the trade page.
        AppSession.openLink(main, "tws://fab");
        waitFor(() -> find(fm, TwsTradeLaunchpadFragment.class) != null);
        assertNotNull(find(fm, TwsTradeLaunchpadFragment.class));
        // convert shows the currency sheet over it.
        AppSession.openLink(main, "tws://convert");
        waitFor(() -> find(fm, ConvertOrCloseCurrencyBottomSheetFragment.class) != null);
        assertNotNull(find(fm, ConvertOrCloseCurrencyBottomSheetFragment.class));
        // None of the three links above may have started a screen; they acted only inside the main
        // screen.
        assertNull(AppSession.nextStarted());
        // annotateField explains the field it names.
        AppSession.openLink(main, "tws://annotateField?id=FUNDS_ON_HOLD");
        // The note is a plain dialog, so Robolectric's latest dialog is the one this link opened.
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(note != null && note.isShowing());
        // The dialog's message is the id from the link's query, copied as it stands.
        assertEquals("FUNDS_ON_HOLD", ((android.widget.TextView) note.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that it does not stay over the screen while the later links run.
        note.dismiss();
        // A tool that the app doesn't know, or that the account may not use, says so.
        AppSession.openLink(main, "tws://nosuch");
        // The refused tool's name, taken from the link, starts the toast.
        assertEquals("nosuch is not supported in this version of the app.", ShadowToast.getTextOfLatestToast());
        // The IA disclosure is for production accounts: the paper user is told so.
        AppSession.openLink(main, "tws://open_ia_disclosure?source=lens");
        // The paper user gets the not-for-this-user dialog under this tag, instead of a new
        // screen.
        waitFor(() -> fm.findFragmentByTag("SsoProdUserSelector") != null);
        assertTrue(fm.findFragmentByTag("SsoProdUserSelector") instanceof cylerel.shared.ssoserver.SsoProdUserSelector.NotForThisUserDialog);
        AppSession.openLink(main, "tws://close_position");
        assertEquals("close_position is not supported in this version of the app.", ShadowToast.getTextOfLatestToast());
        // The refused links and the disclosure dialog started no screen.
        assertNull(AppSession.nextStarted());
    }

    /** tws://stk_scn lists the stock scanner metadata that the HTTP stand-in gives: the world's stocks. */
    @Test
    public void stockScannerLinkListsTheStockScannerMetadata() throws Exception {
        // Opened from the main screen; the scanner filters screen is then created from the Intent
        // it started.
        AppSession.openLink(m_session.m_main, "tws://stk_scn");
        android.app.Activity scanner = AppSession.show(cylerel.activity.scanners.ScannerFiltersActivity.class, AppSession.nextStarted());
        // The list is filled by an HTTP answer, so the test waits for one row first and then
        // checks all three.
        waitFor(() -> AppSession.texts(scanner.getWindow().getDecorView()).contains("TSLA NASDAQ"));
        assertTrue(AppSession.texts(scanner.getWindow().getDecorView()).toString(),
                AppSession.texts(scanner.getWindow().getDecorView()).containsAll(java.util.List.of("AAPL NASDAQ", "MSFT NASDAQ", "TSLA NASDAQ")));
        // The metadata is requested as a GET for stocks from the HTTP server.
        assertTrue(m_session.m_http.requests().toString(), m_session.m_http.requests().contains("GET /tws.proxy/hmds/scanner/predefinedMetaData?secType=STK"));
        Screens.save(scanner, "stock-scanner");
    }

    /** tws://setqty with the ticket on top: the ticket's quantity becomes the link's size. */
    @Test
    public void setQtyLinkSetsTheQuantityOfTheTicketOnTop() {
        // A ticket for contract 265598 is on top, so the link below is opened from the ticket
        // itself.
        android.app.Activity ticket = OrderTicketTest.openTicket(265598);
        android.widget.EditText quantity = ticket.findViewById(R.id.qty_editor);
        // Waiting for the initial quantity of 100 makes sure the ticket is set up, so the change
        // to 3 comes from the link.
        waitFor(() -> "100".equals(quantity.getText().toString()));
        // The size from the link's query becomes the editor's text: size=3 gives "3".
        AppSession.openLink(ticket, "tws://setqty?size=3");
        waitFor(() -> "3".equals(quantity.getText().toString()));
        assertEquals("3", quantity.getText().toString());
    }

    @Test
    public void reloginLinkLogsInAgain() {
        // The server's session id for demo1 before the relogin; a new id proves a real new login.
        String session = m_session.m_server.sessions().get("demo1");
        assertNotNull(session);
        AppSession.openLink(m_session.m_main, "tws://relogin_live");
        // Waits until the server has a different session for demo1 and the client reports the
        // login done.
        waitFor(() -> m_session.m_server.sessions().get("demo1") != null && !session.equals(m_session.m_server.sessions().get("demo1")) && Client.instance().isLoginDone());
        assertNotEquals(session, m_session.m_server.sessions().get("demo1"));
        assertTrue(Control.instance().isLoggedIn());
    }

    @Test
    public void depositLinkOpensTheStandInsDepositPageInTheBrowser() {
        AppSession.openLink(m_session.m_main, "tws://account_deposit");
        // A one-element array, because the lambda cannot assign a local variable; waitFor stores
        // each polled Intent in it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = AppSession.nextStarted()) != null);
        assertNotNull("the deposit page did not open", started[0]);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The browser is sent to a URL on the session's HTTP server, not to an outside site.
        assertTrue(String.valueOf(started[0].getData()), String.valueOf(started[0].getData()).startsWith(m_session.m_http.baseUrl()));
    }

    @Test
    public void impactCarbonOptionAndNewsLinksOpenTheirScreens() throws Exception {
        // The carbon, option and news links below need the Impact build.
        logInToTheImpactBuild();
        AppSession.openLink(m_session.m_main, "tws://co2tx");
        // Read at once, without waiting, so co2tx must start its screen within openLink.
        Intent started = AppSession.nextStarted();
        assertNotNull("co2tx started nothing", started);
        assertEquals(cylerel.impact.transactionhistory.ImpactTransactionHistoryActivity.class.getName(), started.getComponent().getClassName());
        // The transaction history opens on the carbon tab, passed as that page type's code name.
        assertEquals(cylerel.shared.orderstrades.OrdersTradesPageType.CARBON_TRANSACTIONS.codeName(), started.getStringExtra("cylerel.activity.orderstrades.destination.tab"));
        // The option tools: expirations, the chain of a contract searched first, the chain of the link's contract once its record is there.
        Object[][] links = {
                {"tws://oep", cylerel.impact.options.ImpactOptionExpirationActivity.class, null, null},
                {"tws://och", cylerel.impact.search.ImpactQueryContractActivity.class, "cylerel.selectcontract.redirect_target", "OPTIONS"},
                {"tws://och?conid=265598", cylerel.impact.options.wizard.ImpactOptionsWizardWebAppActivity.class, "cylerel.activity.conidExchange", "265598"},
                // The news web app, for a user with web news (demo1 here).
                {"tws://news/markets", cylerel.activity.melneno.restapiwebapp.news2.NewsActivity.class, null, null},
        };
        // These links need no A/B feature, so they are opened right after the Impact login.
        openEach(links);
    }

    @Test
    public void optionAnalysisOpensOnceTheFeaturesServiceTurnsItOn() throws Exception {
        // optAnalysis is behind an A/B feature that the Impact build has to fetch.
        logInToTheImpactBuild();
        // Off until the Impact app's A/B features (asked for as the ticket opens) have them.
        AppSession.openLink(m_session.m_main, "tws://optAnalysis?conid=265598");
        // Before the feature exists, the link is refused with the usual toast.
        assertEquals("optAnalysis is not supported in this version of the app.", ShadowToast.getTextOfLatestToast());
        // Adding the feature on the server alone is not enough: the app has to ask again.
        m_session.m_server.world().abFeatures().add("OPT_ANALYSIS");
        // Opening a ticket makes the app ask for its features; the call waits until
        // allowOptAnalysis turns true.
        OrderTicketTest.openTicketForTheFeatures(utils.FeaturesHelper.instance()::allowOptAnalysis);
        // With the feature on, the same link now starts the option analysis screen.
        openEach(new Object[][] {{"tws://optAnalysis?conid=265598", cylerel.activity.melneno.restapiwebapp.optanalysis.OptAnalysisActivity.class, null, null}});
        // The screen loads the option analysis web app for the link's contract.
        AppSession.openLink(m_session.m_main, "tws://optAnalysis?conid=265598");
        android.app.Activity screen = AppSession.show(cylerel.activity.melneno.restapiwebapp.optanalysis.OptAnalysisActivity.class, AppSession.nextStarted());
        String url = WebAppsTest.loadedUrl(screen.getWindow().getDecorView());
        // The page URL carries the link's conid as its query.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/option_analysis?conid=265598"));
        String page = WebAppsTest.fetch(url);
        // The fetched page names the contract's symbol, so the HTTP server resolved conid 265598.
        assertTrue(page, page.contains("<h1>option_analysis</h1>") && page.contains("AAPL"));
        Screens.save(screen, "option-analysis");
    }

    /** A production user's IA disclosure link opens the investment page that the sign-on gives in the IA screen. */
    @Test
    public void iaDisclosureLinkOpensTheSignedOnInvestPage() throws Exception {
        // The paper user demo1 logs out first, because the disclosure is for a production login.
        AppSession.logOut(m_session.m_main);
        // hsbc1 logs in live (the login options' live trading), to its one production account
        AppSession.logIn("hsbc1", "hsbc111", R.string.LOGIN_TO_LIVE);
        Intent[] next = new Intent[1];
        // The login may start other screens first, so the wait skips Intents until the main
        // screen's.
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null && next[0].getComponent().getClassName().equals(RootContainerActivity.class.getName()));
        RootContainerActivity main = AppSession.show(RootContainerActivity.class, next[0]);
        AppSession.openLink(main, "tws://open_ia_disclosure?source=lens");
        // Here the link starts a screen, whereas for the paper user it only showed a dialog.
        waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
        assertEquals(cylerel.activity.portfolio.ia.IAOpenAccountActivity.class.getName(), next[0].getComponent().getClassName());
        android.app.Activity screen = AppSession.show(cylerel.activity.portfolio.ia.IAOpenAccountActivity.class, next[0]);
        String page = WebAppsTest.fetch(WebAppsTest.loadedUrl(screen.getWindow().getDecorView()));
        // The page shows the signed-in user, the link's source parameter and the production
        // account, so the sign-on carried all three.
        assertTrue(page, page.contains("Signed in as hsbc1") && page.contains("source = lens") && page.contains("U1230061"));
        Screens.save(screen, "ia-open-account");
    }

    @Test
    public void impactOrderEntryLinkOpensTheTicketOfATradeEligibleContractOnly() throws Exception {
        logInToTheImpactBuild();
        // The feature is added before the ticket opens, so the features request made by the ticket
        // includes it.
        m_session.m_server.world().abFeatures().add("OPEN_ORDER_ENTRY");
        OrderTicketTest.openTicketForTheFeatures(utils.FeaturesHelper.instance()::allowOpenOrderEntry);
        // a stock, which the Impact app trades: its ticket, on the link's side
        openEach(new Object[][] {{"tws://open_order_entry?conid=265598&side=sell",
                cylerel.impact.orders.ImpactOrderEditActivity.class, "cylerel.act.contractdetails.orderSide", "S"}});
        // the bond, which it doesn't: the unsupported sheet, and no ticket
        AppSession.openLink(m_session.m_main, "tws://open_order_entry?conid=" + stubs.MarketDataService.BOND_CONID);
        // The refusal is a bottom sheet on the main screen, not a new screen.
        FragmentManager fm = m_session.m_main.getSupportFragmentManager();
        waitFor(() -> find(fm, cylerel.impact.app.unsupported.UnsupportedContractBottomSheetDialog.class) != null);
        cylerel.impact.app.unsupported.UnsupportedContractBottomSheetDialog sheet = find(fm, cylerel.impact.app.unsupported.UnsupportedContractBottomSheetDialog.class);
        // The sheet's view is created after the fragment is added, so the test waits for it before
        // reading its texts.
        waitFor(() -> sheet.getView() != null);
        assertTrue(AppSession.texts(sheet.getView()).toString(), AppSession.texts(sheet.getView()).contains("IBM 4 1/2 02/15/29 (BOND) is not supported in this app."));
        // The bond link started no ticket.
        assertNull(AppSession.nextStarted());
    }

    @Test
    public void aPagesDirectDebitLinkOpensTheIncomingDebitOnceItsFeatureIsOn() throws Exception {
        logInToTheImpactBuild();
        // IB Key is on this device for demo4, who has a debit waiting
        IbKeyTest.enableOnThisDevice("demo4", "demo321", IbKeyTest.PIN);
        // The server keeps a debit waiting for the account and returns its request id, which the
        // link carries.
        String requestId = m_session.m_server.ibKey().incomingDebit("demo4", "U4440004");
        String link = "tws://ibkey/dd?type=debit&account=U4440004&request_id=" + requestId;
        AppSession.openLink(m_session.m_main, link);
        // Without the feature, the link does nothing: no screen and no toast is checked.
        assertNull(AppSession.nextStarted());
        m_session.m_server.world().abFeatures().add("TRANSFERS_REVIEW_DIRECT_DEBITS");
        // Turns the direct-debit feature on in the app, as in the other feature tests.
        OrderTicketTest.openTicketForTheFeatures(utils.FeaturesHelper.instance()::allowTransfersReviewDirectDebits);
        AppSession.openLink(m_session.m_main, link);
        Intent[] opened = new Intent[1];
        // This time the link starts the debit screen, possibly asynchronously, so the test waits
        // for it.
        waitFor(() -> (opened[0] = AppSession.nextStarted()) != null);
        assertEquals(cylerel.activity.ibkey.directdebit.IbKeyDdActivity.class.getName(), opened[0].getComponent().getClassName());
        android.app.Activity screen = AppSession.show(cylerel.activity.ibkey.directdebit.IbKeyDdActivity.class, opened[0]);
        // The screen's text carries the debit type, account and request id from the link.
        assertTrue(AppSession.texts(screen.getWindow().getDecorView()).contains(
                "Direct debit (debit) from account U4440004, request " + requestId + ": approve it with your PIN?"));
    }

    /**
     * Opens each link from the main screen: it must start its screen (link[1]), with the extra
     * link[2] (when not null) of the value link[3].
     */
    private void openEach(Object[][] links) {
        // Links are opened one at a time, so each started Intent is matched with its own link.
        for (Object[] link : links) {
            AppSession.openLink(m_session.m_main, (String) link[0]);
            Intent[] opened = new Intent[1];
            // The screen may start asynchronously; the polled Intent is kept in the array.
            waitFor(() -> (opened[0] = AppSession.nextStarted()) != null);
            assertNotNull(link[0] + " started nothing", opened[0]);
            // The link is the failure message, so a mismatch names the link that went wrong.
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), opened[0].getComponent().getClassName());
            if (link[2] != null) {
                // The extra is compared as text, so a non-String extra still matches the string in
                // the table.
                assertEquals((String) link[0], link[3], String.valueOf(opened[0].getExtras().get((String) link[2])));
            }
        }
    }

    @Test
    public void onlyTheFaqOpensWithoutALogin() {
        // The FAQ link is opened after logout, so the FAQ base URL from the login must already be
        // stored.
        waitFor(() -> cylerel.shared.persistent.MiscUrlStorage.faqBaseUrl() != null);
        AppSession.logOut(m_session.m_main);
        AppSession.openLink(m_session.m_main, "tws://trn");
        // Any other tool is refused with the please-login toast when nobody is logged in.
        assertEquals(m_session.m_main.getString(R.string.PLEASE_LOGIN), ShadowToast.getTextOfLatestToast());
        // The refused link started nothing.
        assertNull(AppSession.nextStarted());
        AppSession.openLink(m_session.m_main, "tws://faq/stocks");
        // Read without waiting: the FAQ screen starts within openLink, even with nobody logged in.
        Intent faq = AppSession.nextStarted();
        assertNotNull("the FAQ did not open", faq);
        assertEquals(cylerel.activity.melneno.restapiwebapp.faq.FAQWebAppActivity.class.getName(), faq.getComponent().getClassName());
    }
}
