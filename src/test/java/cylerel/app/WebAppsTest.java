/*
 * Checks the app's web apps against the session's servers. Before each test, a fresh session is
 * built, demo1 is allowed the web-app features and logs in. The helpers webView and loadedUrl walk
 * a view tree until a WebView has loaded a matching URL, reading Robolectric's shadow. fetch reads
 * that URL over HTTP, as the WebView would, so the page's h1 can be checked. Page-to-app calls are
 * made through the JavaScript interfaces the WebView holds ($app, $ws, $blobSupport), by
 * reflection. App-to-page messages are read from the shadow's last evaluated JavaScript, so a test
 * waits for the script it expects. Impact tests log in again through logInToTheImpactBuild, and
 * the survey manager's singleton state is cleaned after each test.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cylerel.app.AppSession.waitFor;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import connect.MiscUrls;

import control.Control;

import cylerel.activity.calendar.CalendarActivity;
import cylerel.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;
import cylerel.activity.homepage.HomepageFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.disclosures.DisclosuresActivity;
import cylerel.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import cylerel.activity.melneno.restapiwebapp.faq.FAQWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.lens.LensStatesManager;
import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;
import cylerel.activity.melneno.restapiwebapp.lens.settings.LensSettingsWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.markets.MarketsWebAppContainerFragment;
import cylerel.activity.melneno.restapiwebapp.markets.MarketsWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.news2.NewsActivity;
import cylerel.activity.melneno.restapiwebapp.tradeworldwide.TradeWorldwideActivity;
import cylerel.activity.optionwizard.TwsOptionWizardWebAppActivity;
import cylerel.impact.carbonoffsets.CarbonOffsetsWebAppActivity;
import cylerel.impact.customereffortscore.CesConfigurationManager;
import cylerel.shared.app.MiscUrlsAPI;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.carbonoffsets.CarbonActivitySummaryLinksProcessor;
import cylerel.shared.carbonoffsets.CarbonOffsetsDataManager;
import cylerel.shared.carbonoffsets.CarbonTransactionHistoryLinksProcessor;
import cylerel.shared.uar.UARDataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvetro.SelvetroManager;
import selvetro.SelvetroMetadata;

import stubs.StubWorld;

import utils.FeaturesHelper;
import utils.ICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The web apps: after login the trading stand-in names the web apps it offers, on the HTTP
 * stand-in; the screens load their pages from there (the WebView's loaded URL, fetched as the
 * WebView would) and the REST answers come from there too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebAppsTest {
    /**
     * The build flavour; logInToTheImpactBuild sets it to impact between two sessions.
     */
    @org.junit.Rule
    public final AppSession.Flavour m_flavour = new AppSession.Flavour();
    /**
     * Replaced on each login; m_main is the main screen shown for that login.
     */
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        // A new session per login, so requests recorded in m_http start empty for each test.
        m_session = AppSession.standIns();
        // The server allows demo1 the web apps' features.
        m_session.m_server.world().allowedFeatures("demo1", "homepage_config,calendar,fin_lens,web_news,option_wizard,event_contracts");
        AppSession.logIn("demo1", "demo123");
        // The main screen starts only after the login, so the next started Intent is read after
        // this wait.
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
    }

    @After
    public void stopServers() throws Exception {
        // CesConfigurationManager.INSTANCE is a singleton that outlives each test instance, so it
        // is cleaned before the session is closed.
        CesConfigurationManager.INSTANCE.cleanup();
        m_session.close();
    }

    /** demo1 logs out and into the Impact build. */
    private void logInToTheImpactBuild() throws Exception {
        // The old session closes before the flavour changes, so the next login is fully in the
        // Impact build.
        m_session.close();
        m_flavour.set("impact");
        // Same setup as before each test: same features and a new m_session and m_main.
        logIn();
    }

    @Test
    public void homePageLoadsItsWebAppFromTheStandIn() throws Exception {
        // The home page is on the main screen; any WebView under it that has loaded a URL is
        // taken.
        String url = loadedUrl(m_session.m_main.getWindow().getDecorView());
        // The home web app is served by the HTTP server of this session, not from a fixed host.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/home?"));
        assertTrue(url, url.contains("lang=en-US"));
        // The HTTP server writes the lang query into the page, so the parameter round-trips.
        String page = fetch(url);
        assertTrue(page, page.contains("<h1>home</h1>"));
        assertTrue(page, page.contains("lang = en-US"));
        // The page load went through the SSO dispatcher, so a POST to it was recorded.
        assertTrue(m_session.m_http.requests().toString(), m_session.m_http.requests().contains("POST /sso/Dispatcher"));
        Screens.save(m_session.m_main, "homepage");
    }

    @Test
    public void homePageCustomizePrivacyAndRefreshReachItsWebApp() throws Exception {
        // Waits until the home WebView has loaded /webapp/home.
        WebView webView = webView(m_session.m_main.getWindow().getDecorView(), "/webapp/home");
        // Robolectric's WebView does not finish pages by itself, so onPageFinished is called by
        // hand before the test talks to the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        HomepageFragment<?> home = find(m_session.m_main.getSupportFragmentManager(), HomepageFragment.class);
        // Customize Home asks the page for its general configure menu; the title follows.
        configItem(home.configItemsList(), m_session.m_main.getString(R.string.CUSTOMIZE_HOME)).action().run();
        // The app talks to the page by evaluating JavaScript, so the test waits for the
        // configure-menu call.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("open_configure_menu"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("\"menu\""));
        // The fragment's title follows the open menu and reads Customize Home.
        assertEquals(m_session.m_main.getString(R.string.CUSTOMIZE_HOME), home.getTitle());
        // The first back press is taken by the open menu; the title then returns to empty.
        assertTrue(home.onBackPressed());
        assertEquals("", home.getTitle());
        // The privacy item turns privacy mode on.
        boolean privacy = m_session.m_main.privacyMode();
        configItem(home.configItemsList(), m_session.m_main.getString(R.string.PRIVACY_MODE)).action().run();
        // Privacy mode flips, so each run of the item toggles it.
        assertEquals(!privacy, m_session.m_main.privacyMode());
        // Back from the lens settings, the home page asks its web app to refresh.
        home.onActivityResult(cylerel.shared.util.ActivityRequestCodes.LENS_SETTING, android.app.Activity.RESULT_OK, null);
        // The fragment's result handler for the lens settings request code sends refresh to the
        // page.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("refresh"));
        // The whole script is fixed: one receive call with the refresh action.
        assertEquals("$app.receive({\"action\":\"refresh\"})", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void homePageScreenReloadsItsWebAppForANewIntent() throws Exception {
        // The home page screen, as the menu's Home item starts it.
        Intent intent = new Intent(m_session.m_main, cylerel.activity.homepage.HomepageActivity.class).putExtra("HOMEPAGE_EXTRA", "HOMEPAGE_EXTRA").putExtra("open_in_root", true);
        // Built from an Intent like the one the menu's Home item starts, with the root flag and
        // the home extra.
        cylerel.activity.homepage.HomepageActivity home = AppSession.show(cylerel.activity.homepage.HomepageActivity.class, intent);
        WebView webView = webView(home.getWindow().getDecorView(), "/webapp/home");
        // The first loaded URL, which the reload must repeat.
        String url = shadowOf(webView).getLastLoadedUrl();
        // Loading a blank page clears the last loaded URL, so the next wait sees only a new load
        // of /webapp/home.
        webView.loadUrl("about:blank");
        // Opened again with other extras, it loads its web app again.
        home.onNewIntentGuarded(new Intent(intent).putExtra("cylerel.homepage.section", "news"));
        // A new Intent to the same screen has to reload the web app.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("/webapp/home"));
        // The URL is unchanged by the new extras; only the fragment's arguments change.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The section extra of the new Intent reaches the fragment's arguments.
        assertEquals("news", home.fragment().getArguments().getString("cylerel.homepage.section"));
    }

    @Test
    public void webAppLinksOpenTheirScreensWithTheStandInsPages() throws Exception {
        // The FAQ link's page URL is built from the stored FAQ base URL, which arrives after
        // login.
        waitFor(() -> cylerel.shared.persistent.MiscUrlStorage.faqBaseUrl() != null);
        // Every expected URL starts with this base, because the HTTP server gets its address when
        // the session starts.
        String base = m_session.m_http.baseUrl();
        // link, screen, the page's URL, the page's name (its h1; the misc URLs' pages are named after the build), picture
        Object[][] links = {
                {"tws://cld", CalendarActivity.class, base + "/webapp/calendar", "calendar", "calendar"},
                {"tws://fundamentals/ratios?conid=265598", FundamentalsWebAppActivity.class, base + "/webapp/fundamentals/#/ratios?conid=265598", "fundamentals", "fundamentals"},
                {"tws://fundamentals/discover", DiscoverActivity.class, base + "/webapp/discover", "discover", "discover"},
                {"tws://disclosures/options", DisclosuresActivity.class, base + "/webapp/disclosures/options", "disclosures", "disclosures"},
                {"tws://faq/stocks", FAQWebAppActivity.class, base + "/link/android/faq_tag/stocks", "android", "faq"},
                {"tws://ptn", NewsActivity.class, base + "/webapp/news-reader/feeds/portfolio", "news-reader", "portfolio-news"},
                // an FYI notice's FAQ and iBot ticket pages, at the server links of the login reply
                {"tws://FYIFAQ?topic=margin", FAQWebAppActivity.class, base + "/link/android/fyifaq", "android", "fyi-faq"},
                {"tws://IBOTTICKET?ticket=T5", FAQWebAppActivity.class, base + "/link/android/ibotticket", "android", "ibot-ticket"},
                {"tws://news/tradeWorldwide", TradeWorldwideActivity.class, base + "/webapp/trade_worldwide", "trade_worldwide", "trade-worldwide"},
                // the lenses, for the app's account
                {"tws://lens", FinLensWebAppActivity.class, base + "/webapp/financial_lens?acctId=DU1234567", "financial_lens", "financial-lens"},
                {"tws://idb/share/q1", ImpLensWebActivity.class, base + "/webapp/impact_dashboard/share/q1?acctId=DU1234567", "impact_dashboard", "impact-lens"},
                {"tws://lens/settings", LensSettingsWebAppActivity.class, base + "/webapp/financial_lens/settings?acctId=DU1234567", "financial_lens", "financial-lens-settings"},
        };
        // Each row gives the link, the screen, the URL prefix, the page's h1 and the picture's
        // name.
        for (Object[] link : links) {
            // openWebAppLink checks that the screen starts, that its URL prefix matches and that
            // the page's h1 is correct.
            android.app.Activity screen = openWebAppLink((String) link[0], (Class<?>) link[1], (String) link[2], (String) link[3], (String) link[4]);
            // Only the fundamentals screen gets the extra check of coming back from the lens
            // settings.
            if (screen instanceof FundamentalsWebAppActivity) {
                // Back from the lens settings, the fundamentals page refreshes and its caller learns the ESG setting changed.
                WebView webView = webView(screen.getWindow().getDecorView(), "/webapp/fundamentals");
                ((FundamentalsWebAppActivity) screen).onActivityResultGuarded(cylerel.shared.util.ActivityRequestCodes.LENS_SETTING, android.app.Activity.RESULT_OK, null);
                // The refresh goes to the fundamentals page only after the result is handled.
                waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("refresh"));
                assertEquals("$app.receive({\"action\":\"refresh\"})", shadowOf(webView).getLastEvaluatedJavascript());
                // The screen's own result code tells its caller that the ESG setting changed.
                assertEquals(FundamentalsWebAppActivity.ACTIVITY_RESULT_ESG_SETTING_CHANGED, shadowOf(screen).getResultCode());
            }
            // Each screen is left before the next link opens, so the next started Intent belongs
            // to the next link.
            AppSession.leave(screen);
        }
        // The option wizard opens for the link's underlying.
        openWebAppLink("tws://owiz?conid=265598&legSecType=OPT&symbol=AAPL", TwsOptionWizardWebAppActivity.class, base + "/webapp/option_wizard?conidex=265598", "option_wizard", "option-wizard");
    }

    @Test
    public void ssoLinksOpenTheStandInsPagesInTheBrowser() {
        // Both links go to the browser after SSO, not to a screen of the app.
        for (String link : new String[] {"tws://et", "tws://account_withdraw"}) {
            AppSession.openLink(m_session.m_main, link);
            Intent[] started = new Intent[1];
            // The start follows the SSO answer, so the test waits for it.
            waitFor(() -> (started[0] = AppSession.nextStarted()) != null);
            assertNotNull(link + " opened nothing", started[0]);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            // The browser URL is on the session's HTTP server.
            assertTrue(link + ": " + started[0].getData(), String.valueOf(started[0].getData()).startsWith(m_session.m_http.baseUrl()));
        }
    }

    @Test
    public void impactLensAndNewsLinksOpenTheirWebApps() throws Exception {
        // These links start Impact screens with the Impact build's web apps.
        logInToTheImpactBuild();
        // Taken after the new login, because the new session's HTTP server has its own base URL.
        String base = m_session.m_http.baseUrl();
        Object[][] links = {
                {"tws://lens", cylerel.impact.finlens.ImpactFinLensWebAppActivity.class, base + "/webapp/financial_lens", "financial_lens", "impact-financial_lens"},
                {"tws://lens/settings", cylerel.impact.lens.ImpactLensSettingsWebAppActivity.class, base + "/webapp/financial_lens/settings", "financial_lens", "impact-financial_lens-settings"},
                {"tws://news/top", NewsActivity.class, base + "/webapp/news-reader/top", "news-reader", "impact-news-reader"},
                {"tws://idb", cylerel.impact.lens.imp.ImpactImpLensWebAppActivity.class, base + "/webapp/impact_dashboard?acctId=DU1234567", "impact_dashboard", "impact-impact-lens"},
                {"tws://idb/explore", cylerel.impact.explore.ExploreWebAppActivity.class, base + "/webapp/impact_dashboard/explore?acctId=DU1234567", "impact_dashboard", "impact-explore"},
                {"tws://idb/popularLists?id=7", cylerel.impact.list.ImpactListWebappActivity.class, base + "/webapp/impact_dashboard/popularLists?id=7&acctId=DU1234567", "impact_dashboard", "impact-lists"},
        };
        // Same checks as the standard build's loop, with Impact screen classes.
        for (Object[] link : links) {
            android.app.Activity screen = openWebAppLink((String) link[0], (Class<?>) link[1], (String) link[2], (String) link[3], (String) link[4]);
            // Only the lens screen also checks the page's calls to the app.
            if ("tws://lens".equals(link[0])) {
                // The lens page opens an investment page in the IA portfolio screen.
                WebView webView = webView(screen.getWindow().getDecorView(), "/webapp/financial_lens");
                // The object the app gave the WebView under the name $app; the page's calls go to
                // its methods.
                Object bridge = shadowOf(webView).getJavascriptInterface("$app");
                // Called by reflection, as the page would call sendJSON with a JSON action;
                // ia-url-open carries the URL to open.
                bridge.getClass().getMethod("sendJSON", String.class).invoke(bridge, "{\"action\":\"ia-url-open\",\"data\":{\"url\":\"" + base + "/webapp/ia\"}}");
                Intent[] ia = new Intent[1];
                // The IA portfolio screen starts in answer to the page's call.
                waitFor(() -> (ia[0] = AppSession.nextStarted()) != null);
                assertEquals(cylerel.impact.explore.iaportfolio.IAPortfolioActivity.class.getName(), ia[0].getComponent().getClassName());
                // Its manage_ia_model asks for the model's invest page, which is for production accounts: the paper user is told so.
                bridge.getClass().getMethod("sendJSON", String.class).invoke(bridge, "{\"action\":\"manage_ia_model\",\"data\":{\"model\":\"M17\"}}");
                // The dialog goes under the lens screen's manager, not under the main screen's
                // manager.
                FragmentManager fm = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager();
                // manage_ia_model needs a production account, so the paper user gets the
                // not-for-this-user dialog.
                waitFor(() -> fm.findFragmentByTag("SsoProdUserSelector") != null);
                assertTrue(fm.findFragmentByTag("SsoProdUserSelector") instanceof cylerel.shared.ssoserver.SsoProdUserSelector.NotForThisUserDialog);
                // The IA portfolio screen loads the page of the URL.
                android.app.Activity iaScreen = AppSession.show(cylerel.impact.explore.iaportfolio.IAPortfolioActivity.class, ia[0]);
                // The screen loads the URL the page sent, and the HTTP server serves an ia page
                // there.
                assertTrue(fetch(loadedUrl(iaScreen.getWindow().getDecorView())).contains("<h1>ia</h1>"));
                // Left first, so the lens screen can then be left in turn.
                AppSession.leave(iaScreen);
            }
            AppSession.leave(screen);
        }
    }

    @Test
    public void impactHomePageLoadsTheHomeWebApp() throws Exception {
        // The Impact login replaces m_main, so the main screen is taken only after it.
        logInToTheImpactBuild();
        RootContainerActivity main = m_session.m_main;
        // The Impact main screen loads the same home web app path as the standard build.
        String url = shadowOf(webView(main.getWindow().getDecorView(), "/webapp/home")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/home?"));
        // The Impact build has its own home page fragment.
        assertNotNull(find(main.getSupportFragmentManager(), cylerel.impact.homepage.ImpactHomepageFragment.class));
        Screens.save(main, "impact-home");
    }

    @Test
    public void webAppsRequestsGoToTheStandInAndItsLinksToTheirTools() throws Exception {
        // The home page's WebView; its interfaces are the page's side of the app.
        WebView webView = webView(m_session.m_main.getWindow().getDecorView(), "/webapp/home");
        // The page's own HTTP request goes through the app to the stand-in, the answer back to the page.
        Object bridge = shadowOf(webView).getJavascriptInterface("$app");
        // id 7 lets the page match the answer to its request.
        String request = new org.json.JSONObject().put("id", "7").put("url", m_session.m_http.baseUrl() + "/tws.proxy/url-delivery/urls?alias=news").toString();
        // The page asks the app to run the HTTP request; the app sends it and writes back the
        // answer.
        bridge.getClass().getMethod("nativeHttpRequest", String.class).invoke(bridge, request);
        // The answer arrives as a nativeHttpResponse script call.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("nativeHttpResponse("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer carries the request's id, and its body carries the URL that the url-delivery
        // alias maps to, with JSON slash escapes removed.
        assertTrue(js, js.contains("\"id\":\"7\"") && js.replace("\\", "").contains("/link/android/news"));
        // the method the page names goes out with the request
        bridge.getClass().getMethod("nativeHttpRequest", String.class).invoke(bridge, new org.json.JSONObject(request).put("id", "8").put("method", "DELETE").toString());
        // The second answer is told apart by its id of 8.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"id\":\"8\""));
        // The page's method, DELETE, is the one the HTTP server received.
        assertTrue(m_session.m_http.requests().toString(), m_session.m_http.requests().contains("DELETE /tws.proxy/url-delivery/urls?alias=news"));
        // A file the page downloads is saved in Downloads and handed to a viewer.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "statement.txt");
        // The Downloads folder has to exist before the app writes into it.
        file.getParentFile().mkdirs();
        // The device's external storage holds its Downloads folder (Robolectric keeps them apart).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(androidx.core.content.FileProvider.getUriForFile(m_session.m_main, "cylerel.fileprovider", file), "text/plain");
        // Registers an app that can view the file, so the viewer Intent can resolve.
        shadowOf(m_session.m_main.getPackageManager()).addResolveInfoForIntent(view, resolveInfo("viewer"));
        // The object the WebView holds under $blobSupport, which saves pages' data URLs.
        Object blobs = shadowOf(webView).getJavascriptInterface("$blobSupport");
        // A base64 data URL and a file name, as a page hands on a download.
        blobs.getClass().getMethod("saveBlobData", String.class, String.class).invoke(blobs, "data:text/plain;base64,SGVsbG8=", "statement.txt");
        // The saved file holds exactly the decoded bytes; a wrong folder or encoding would fail
        // here.
        assertEquals("Hello", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Read at once: the viewer is started within saveBlobData.
        Intent viewer = AppSession.nextStarted();
        assertNotNull("the file was not handed to a viewer", viewer);
        // The viewer gets the FileProvider URI of the saved file.
        assertEquals(view.getData(), viewer.getData());
        // An sso link opens its page in the browser after SSO.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, request("sso://action=PORTAL")));
        Intent[] sso = new Intent[1];
        waitFor(() -> (sso[0] = AppSession.nextStarted()) != null);
        // The page opened in the browser is on the session's HTTP server.
        assertTrue(String.valueOf(sso[0]), String.valueOf(sso[0].getData()).startsWith(m_session.m_http.baseUrl()));
        // A tws:// link of the page opens its tool; a Play link goes to the store outside the app.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, request("tws://disclosures/options")));
        assertEquals(DisclosuresActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
        // The app's own web page is not overridden: false lets the WebView load it in place.
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, request(m_session.m_http.baseUrl() + "/webapp/markets")));
        // A resolvable store app is registered so the Play link has somewhere to go.
        shadowOf(m_session.m_main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps")), resolveInfo("store"));
        // The Play store link is overridden and handed to the store app outside the app.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, request("https://play.google.com/store/apps")));
        Intent opened = AppSession.nextStarted();
        assertNotNull("the Play link stayed inside", opened);
        // The started Intent keeps the store link's host.
        assertEquals("play.google.com", opened.getData().getHost());
        // The page's console lines go to the app's log.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage("page ready", "home.js", 12, android.webkit.ConsoleMessage.MessageLevel.ERROR));
        // The console line is logged with the JBC prefix and the line number from the message, 12
        // here.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("JBC: page ready line=12")));
    }

    /**
     * Opens the tws:// link as a page hands it on: it must start the screen, whose WebView loads
     * the stand-in's page (URL starting so, with the name in h1); saves the picture, gives the screen.
     */
    private android.app.Activity openWebAppLink(String link, Class<?> screenType, String urlStart, String name, String picture) throws Exception {
        // The link is opened from the main screen, as a page of the main screen would hand it on.
        AppSession.openLink(m_session.m_main, link);
        // Read without waiting, so each link here must start its screen within openLink.
        Intent started = AppSession.nextStarted();
        assertNotNull(link + " started nothing", started);
        assertEquals(screenType.getName(), started.getComponent().getClassName());
        // The class was checked above, so the cast to an Activity subclass matches the started
        // screen.
        android.app.Activity screen = AppSession.show(screenType.asSubclass(android.app.Activity.class), started);
        // Waits for the screen's WebView to load any URL.
        String url = loadedUrl(screen.getWindow().getDecorView());
        assertTrue(link + ": " + url, url.startsWith(urlStart));
        // The HTTP server names each page in an h1, so this confirms that the right page was
        // served.
        assertTrue(url, fetch(url).contains("<h1>" + name + "</h1>"));
        // Saves a picture of the screen under the given name.
        Screens.save(screen, picture);
        // The caller leaves the screen once it is done with it.
        return screen;
    }

    private static android.webkit.WebViewClient client(WebView webView) {
        // The client set on the WebView, used to see whether the app overrides a URL.
        return shadowOf(webView).getWebViewClient();
    }

    /** An app of the device that opens what it is given. */
    private static android.content.pm.ResolveInfo resolveInfo(String name) {
        // Enough of a ResolveInfo for the package manager to resolve a matching Intent.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        // A package named from the argument, so each registered viewer has its own package.
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = name;
        return info;
    }

    /** A main-frame request of the URL, as the WebView hands it to its client. */
    static android.webkit.WebResourceRequest request(String url) {
        // Only the URL varies; the other answers describe a plain GET.
        return new android.webkit.WebResourceRequest() {
            @Override
            public android.net.Uri getUrl() {
                return android.net.Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                // A main-frame request, as for a link followed on the page itself.
                return true;
            }

            @Override
            public boolean isRedirect() {
                // Not a redirect, so the client treats it as a direct navigation.
                return false;
            }

            @Override
            public boolean hasGesture() {
                // A user gesture, as when a link on the page is tapped.
                return true;
            }

            @Override
            public String getMethod() {
                // The method is always GET.
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                // A new empty map on each call: no headers.
                return new HashMap<>();
            }
        };
    }

    /** The fragment of the type under the manager, or null. */
    static <T> T find(FragmentManager fm, Class<T> type) {
        // Depth-first: a fragment of the type at this level is returned before any child fragment
        // is searched.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Child managers are searched only for fragments that are added.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        // Null if no fragment of the type is found under the manager.
        return null;
    }

    /** The page's configure item with the text. */
    private static PageConfigContext configItem(List<PageConfigContext> items, String text) {
        // Collects the item texts seen so far, for the failure message.
        List<String> texts = new ArrayList<>();
        for (PageConfigContext item : items) {
            // Matched by exact text, so callers pass the localized string resource.
            if (text.equals(item.text())) {
                return item;
            }
            texts.add(item.text());
        }
        // Fails the test with the texts that were there, rather than returning null.
        throw new AssertionError("no item " + text + " in " + texts);
    }

    @Test
    public void demoUserGetsThePortfolioInsteadOfTheHomePage() throws Exception {
        // Ends the demo1 session first, so the launcher below logs in afresh.
        Control.instance().disconnect("app closed", false);
        // Tells the client it is logged out, so the isDemoUser and isLoginDone checks below
        // reflect the new login.
        Client.instance().onLoggedOut();
        // The launcher's demo login.
        Intent launch = new Intent().putExtra(cylerel.shared.activity.launcher.LauncherActLogic.DEMO_AUTO_LOGIN, true);
        // The login screen, started with the launcher's demo auto-login extra.
        org.robolectric.Robolectric.buildActivity(LoginSubscription.loginActivityClass(), launch).setup();
        // Waits until the client reports both a demo user and a finished login.
        waitFor(() -> Client.instance().isDemoUser() && Client.instance().isLoginDone());
        assertTrue(Client.instance().isDemoUser());
        Intent[] started = new Intent[1];
        // Skips any other Intents until the main screen's.
        waitFor(() -> (started[0] = AppSession.nextStarted()) != null && RootContainerActivity.class.getName().equals(started[0].getComponent().getClassName()));
        RootContainerActivity main = AppSession.show(RootContainerActivity.class, started[0]);
        // The demo user's main screen shows the portfolio.
        waitFor(() -> find(main.getSupportFragmentManager(), cylerel.activity.portfolio.PortfolioContainerFragment.class) != null);
        assertNotNull(find(main.getSupportFragmentManager(), cylerel.activity.portfolio.PortfolioContainerFragment.class));
        // The home page is not shown for the demo user.
        assertNull(find(main.getSupportFragmentManager(), HomepageFragment.class));
        Screens.save(main, "demo-portfolio");
    }

    @Test
    public void webAppsWebSocketReachesTheTradesService() throws Exception {
        WebView webView = webView(m_session.m_main.getWindow().getDecorView(), "/webapp/home");
        // An execution on the server: account, contract 265598, side B, 7 at 190.25, timestamped
        // now.
        StubWorld.Execution execution = m_session.m_server.world().addExecution("DU1234567", 265598, 'B', 7, 190.25, System.currentTimeMillis());
        // The object the WebView holds under $ws, the page's side of the web socket.
        Object ws = shadowOf(webView).getJavascriptInterface("$ws");
        // Connects the page's socket to the agg-trade-data target.
        ws.getClass().getMethod("connect", String.class).invoke(ws, "agg-trade-data");
        // The page's STOMP frame goes to the service once it is connected; its answer comes back to the page.
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        // Asks for at most 10 of today's trades of the account, in the device's time zone.
        String body = new org.json.JSONObject().put("accounts", new org.json.JSONArray().put("DU1234567")).put("from", today).put("to", today)
                .put("time_zone", java.util.TimeZone.getDefault().getID()).put("limit", 10).toString();
        // A STOMP frame: the command line, the id, target and destination headers, an empty line,
        // the body, and a NUL byte ending the frame.
        ws.getClass().getMethod("send", String.class).invoke(ws, "SEND\nid:web-rq-1\nx-target:agg-trade-data\ndestination:/trades/snapshot\n\n" + body + "\0");
        // The answer comes to the page as a $ws.receive script call.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("$ws.receive("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer carries the request id from the frame and the id of the execution added
        // above.
        assertTrue(js, js.startsWith("$ws.receive(web-rq-1, ") && js.contains("\"trade_id\":\"" + execution.m_execId + "\""));
    }

    @Test
    public void webAppsNumericKeyboardSendsAtMostTwoDecimals() throws Exception {
        // Opens the markets tab, whose page asks for the keyboard.
        AppSession.openLink(m_session.m_main, "tws://mkt");
        WebView webView = webView(m_session.m_main.getWindow().getDecorView(), "/webapp/markets");
        // The page is marked finished by hand before it sends the request below.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // The markets fragment, whose subscription handles keyboard input.
        MarketsWebAppFragment markets = find(m_session.m_main.getSupportFragmentManager(), MarketsWebAppFragment.class);
        // The page asks for the app's numeric keyboard.
        Object bridge = shadowOf(webView).getJavascriptInterface("$app");
        // The page turns on the numeric keyboard, starting from the text "0".
        bridge.getClass().getMethod("sendJSON", String.class).invoke(bridge, "{\"action\":\"user_input_on\",\"data\":{\"text\":\"0\",\"skin_class\":\"numeric\"}}");
        // Runs the main looper, so the page's request is handled before any key is sent.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The fragment's subscription is cast to the type that takes key presses.
        cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription subscription = (cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription) markets.subscription();
        for (String key : new String[] {"0", "1", ".", "2", "5", "7"}) {
            // Each key is a function of the current text; here it appends the key.
            subscription.onCharacterClicked(text -> text + key);
        }
        // A second 0 first is ignored, and a third decimal too.
        assertEquals("$app.receive({\"action\":\"user_input\",\"data\":{\"text\":\"1.25\"}})", shadowOf(webView).getLastEvaluatedJavascript());
        // The delete key drops the last character, and an empty text stays empty.
        subscription.onCharacterClicked(text -> text.isEmpty() ? "" : text.substring(0, text.length() - 1));
        // "1.25" minus its last character gives "1.2", sent to the page.
        assertEquals("$app.receive({\"action\":\"user_input\",\"data\":{\"text\":\"1.2\"}})", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void legacyDrawerShowsTheStandInsLinks() throws Exception {
        // The legacy menu is a persisted setting, so finally turns it off again even when the test
        // fails.
        try {
            RootContainerActivity main = DrawerTest.restoreLegacyMenu(m_session.m_main);
            // The drawer's menu list.
            RecyclerView list = main.findViewById(R.id.nav_menu_list);
            // Scrolls to the last row, so that the Help row is bound.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> AppSession.texts(list).contains(main.getString(R.string.HELP)));
            // Tapping Help expands its links, which come from the server.
            row(list, main.getString(R.string.HELP)).performClick();
            waitFor(() -> AppSession.texts(list).contains("What's New"));
            // One of those links is What's New.
            assertTrue(AppSession.texts(list).toString(), AppSession.texts(list).contains("What's New"));
            Screens.save(main, "drawer-links");
        } finally {
            // Restores the default menu for the following tests.
            cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        }
    }

    @Test
    public void legacyMenusSearchNewsOpensTheSearchableNewsWebApp() throws Exception {
        // Same legacy-menu setup and teardown as above.
        try {
            RootContainerActivity main = DrawerTest.restoreLegacyMenu(m_session.m_main);
            // Searchable News is an entry of the legacy menu.
            AppSession.tapMenuEntry(main, main.getString(R.string.SEARCHABLE_NEWS));
            Intent[] started = new Intent[1];
            // The screen starts after the tap, so the test waits for it.
            waitFor(() -> (started[0] = AppSession.nextStarted()) != null);
            android.app.Activity screen = AppSession.show(cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity.class, started[0]);
            String url = loadedUrl(screen.getWindow().getDecorView());
            // The generic web screen loads the searchable news web app from the HTTP server.
            assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/searchable_news"));
            assertTrue(fetch(url).contains("<h1>searchable_news</h1>"));
            Screens.save(screen, "searchable-news");
        } finally {
            // Turns the legacy menu off again, as above.
            cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        }
    }

    @Test
    public void accountMenuShowsTheAdsWebAppInItsLastRow() throws Exception {
        RootContainerActivity main = m_session.m_main;
        // The toolbar's navigation button opens the drawer.
        main.getTwsToolbar().getNavigationView().performClick();
        // The drawer opens with an animation, so the test waits for it.
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        RecyclerView list = main.findViewById(R.id.nav_menu_list);
        // The ad row is the last row and is bound only when the list is scrolled to it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The ad row's WebView has loaded the ad_display page.
        WebView ads = webView(list, "/webapp/ad_display");
        String url = shadowOf(ads).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/ad_display"));
        // The HTTP server serves that page.
        assertTrue(fetch(url).contains("<h1>ad_display</h1>"));
    }

    @Test
    public void balancesLinkOpensTheAccountsBalancesWebApp() throws Exception {
        // As a web page's link hands it on: no title, no display rules.
        AppSession.openLink(m_session.m_main, "tws://balances");
        // Read at once: the link starts the balances screen within openLink.
        Intent started = AppSession.nextStarted();
        assertNotNull("balances not started", started);
        assertEquals(BalancesWebAppActivity.class.getName(), started.getComponent().getClassName());
        // The started Intent is turned into a shown screen.
        BalancesWebAppActivity balances = AppSession.show(BalancesWebAppActivity.class, started);
        String url = loadedUrl(balances.getWindow().getDecorView());
        // The screen loads the balances web app from the HTTP server.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/portfolio_balances"));
        String page = fetch(url);
        assertTrue(page, page.contains("<h1>portfolio_balances</h1>"));
        // The page is there: the app's handshake brings the account's balances from the stand-in to it.
        WebView webView = webView(balances.getWindow().getDecorView(), "/webapp/portfolio_balances");
        // Finishing the page starts the app's handshake with it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The server's cash for the account, which must reach the page unchanged.
        double cash = m_session.m_server.world().cash("DU1234567");
        // Waits for the balances message, marked "BAL".
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"BAL\""));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // numberToString formats the cash as JSONObject writes it, so the number matches the
        // script's text.
        assertTrue(js, js.startsWith("$app.receive(") && js.contains("\"acctId\":\"DU1234567\"") && js.contains("\"cash\":" + org.json.JSONObject.numberToString(cash)));
        // Saves a picture of the balances screen.
        Screens.save(balances, "balances");
    }

    @Test
    public void marketsLinkShowsTheMarketsTabWithItsWebApp() throws Exception {
        // The link switches the main screen to the markets tab in place.
        AppSession.openLink(m_session.m_main, "tws://mkt");
        // Waits for the WebView that loaded the markets page.
        WebView webView = webView(m_session.m_main.getWindow().getDecorView(), "/webapp/markets");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/markets"));
        assertTrue(fetch(url).contains("<h1>markets</h1>"));
        // The markets page sits in its container fragment on the main screen.
        assertTrue(m_session.m_main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MarketsWebAppContainerFragment));
        Screens.save(m_session.m_main, "markets");
        // Customize Markets asks the page for its configure menu; back closes it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        MarketsWebAppFragment markets = find(m_session.m_main.getSupportFragmentManager(), MarketsWebAppFragment.class);
        // Customize Markets is found by its localized text among the fragment's items.
        configItem(markets.configItemsList(), m_session.m_main.getString(R.string.CUSTOMIZE_MARKETS)).action().run();
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("open_configure_menu"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("open_configure_menu"));
        // The first back press closes the configure menu.
        assertTrue(markets.onBackPressed());
        // The second back press finds nothing to close and is not consumed.
        assertFalse(markets.onBackPressed());
        // A re-tap of the page's tab (its broadcast) scrolls the page to the top.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(m_session.m_main).sendBroadcast(new Intent(cylerel.activity.melneno.WebDrivenFragment.SCROLL_UP_ACTION));
        // The scroll-up broadcast makes the app send scroll_to_top to the page.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("scroll_to_top"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("scroll_to_top"));
    }

    @Test
    public void orderSurveyShowsItsQuestionOnceAndRefetchesWhenAsked() throws Exception {
        // The surveys were fetched at login; the post-trade page asks for the order's survey.
        waitFor(() -> CesConfigurationManager.INSTANCE.getConfigurationById("367669969") != null);
        // The main screen's manager, where the survey sheet is shown.
        FragmentManager fm = m_session.m_main.getSupportFragmentManager();
        // Shows the sheet only if this trigger id has a survey.
        BaseCustomerEffortScoreBottomSheet.showIfTriggerMatches("367669969", fm);
        waitFor(() -> fm.findFragmentByTag(BaseCustomerEffortScoreBottomSheet.TAG) != null);
        // The sheet is found by its fixed tag.
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag(BaseCustomerEffortScoreBottomSheet.TAG);
        // The survey's WebView lives in the dialog's window, not in the activity's.
        WebView webView = webView(sheet.getDialog().getWindow().getDecorView(), "/webapp/feedback");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The feedback page is asked for with the effort type and the survey's provisioning.
        assertTrue(url, url.contains("type=effort") && url.contains("cesProvision="));
        // The HTTP server serves the survey's question.
        assertTrue(fetch(url).contains("How easy was it to place your order?"));
        // A survey is shown once per trigger; a trigger without a survey shows none.
        assertFalse(CesConfigurationManager.INSTANCE.showForKey("367669969"));
        // A trigger with no survey shows nothing.
        assertFalse(CesConfigurationManager.INSTANCE.showForKey("111"));
        // The page asks the app to fetch the surveys again: the sheet closes.
        Object bridge = shadowOf(webView).getJavascriptInterface("$app");
        // The page asks the app to fetch the survey configuration again.
        bridge.getClass().getMethod("sendJSON", String.class).invoke(bridge, "{\"action\":\"refetchConfig\"}");
        // The sheet closes on the refetch.
        waitFor(() -> fm.findFragmentByTag(BaseCustomerEffortScoreBottomSheet.TAG) == null);
        // Two configuration POSTs in all: the one at login and the refetch.
        waitFor(() -> m_session.m_http.requests().stream().filter(r -> r.startsWith("POST /tws.proxy/ces/configuration")).count() == 2);
    }

    @Test
    public void navigationSurveyShowsOnTheEighthScreenOfASessionOverFourMinutesOld() throws Exception {
        // Waits for the navigation survey from the configuration fetched at login.
        waitFor(() -> CesConfigurationManager.INSTANCE.getConfigurationById("593637324") != null);
        // The main screen was the session's first screen; its clock is set back five minutes.
        java.lang.reflect.Field start = CesConfigurationManager.class.getDeclaredField("m_sessionStart");
        start.setAccessible(true);
        // Static, so null is the target; five minutes back is over the four minutes the survey
        // needs.
        start.setLong(null, System.currentTimeMillis() - 5 * 60 * 1000);
        // Counts screens from 2, because the main screen was the first.
        for (int screen = 2; screen <= 8; screen++) {
            // Each balances link is a new screen of the session.
            AppSession.openLink(m_session.m_main, "tws://acn");
            BalancesWebAppActivity balances = AppSession.show(BalancesWebAppActivity.class, AppSession.nextStarted());
            // The survey sheet, if any, is on the balances screen.
            DialogFragment sheet = (DialogFragment) balances.getSupportFragmentManager().findFragmentByTag(BaseCustomerEffortScoreBottomSheet.TAG);
            // Only the eighth screen has the sheet; on screens 2 to 7 it must be absent.
            assertEquals("screen " + screen, screen == 8, sheet != null);
        }
        // Shown once in the session.
        assertFalse(CesConfigurationManager.INSTANCE.showForKey("593637324"));
    }

    @Test
    public void lensUserStateComesFromTheAccountsNetLiquidation() {
        // The session's lens state service hears the paper account's net liquidation from the stand-in.
        waitFor(() -> LensStatesManager.getInstance().currentUserState() == LensStatesManager.UserState.PAPER);
        // The paper account's net liquidation from the server makes the state PAPER.
        assertEquals(LensStatesManager.UserState.PAPER, LensStatesManager.getInstance().currentUserState());
    }

    @Test
    public void impactAppGetsItsAbFeaturesOnceADay() throws Exception {
        // The A/B features are asked for by the Impact build.
        logInToTheImpactBuild();
        // One flag per request: the first fetched, the second answered from what was saved.
        boolean[] done = new boolean[2];
        // The first request may go to the HTTP server.
        FeaturesHelper.instance().requestFeaturesIfNeeded(() -> done[0] = true);
        // (a request that an earlier test left running may answer the callback first)
        waitFor(() -> done[0] && FeaturesHelper.instance().features().get("application") != null);
        // The features name the Impact Android application.
        assertEquals("impact.android", FeaturesHelper.instance().features().get("application"));
        // The features turn the discover tool on.
        assertTrue(FeaturesHelper.instance().discoverToolAllowed());
        // Within a day the saved features answer at once.
        FeaturesHelper.instance().requestFeaturesIfNeeded(() -> done[1] = true);
        // The second request is answered within the call, without a new fetch.
        assertTrue(done[1]);
        // Only one features POST reached the HTTP server.
        assertEquals(1, m_session.m_http.requests().stream().filter(r -> r.startsWith("POST /tws.proxy/abtesting2/features")).count());
    }

    @Test
    public void carbonOffsetsLinkOpensItsWebAppAndTheWebApiAnswersAfterSso() throws Exception {
        logInToTheImpactBuild();
        // The carbon offsets library link starts its web app screen.
        AppSession.openLink(m_session.m_main, "tws://co2/library");
        // Read at once: the screen starts within openLink.
        CarbonOffsetsWebAppActivity carbon = AppSession.show(CarbonOffsetsWebAppActivity.class, AppSession.nextStarted());
        String url = loadedUrl(carbon.getWindow().getDecorView());
        // The screen loads the carbon offset web app from the HTTP server.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/carbon_offset"));
        assertTrue(fetch(url).contains("<h1>carbon_offset</h1>"));
        Screens.save(carbon, "carbon-offsets");
        // The account's footprint of this year comes from the web API that the "rest_api" link names.
        Object[] summary = new Object[1];
        // The processor asks the rest_api links and then requests the summary of the account for
        // the year passed in.
        UARDataManager.INSTANCE.getOrRequestLinks("rest_api", new CarbonActivitySummaryLinksProcessor(carbon, "DU1234567", 2026, answerInto(summary)));
        waitFor(() -> summary[0] != null);
        // A successful answer is an ActivitySummary; a failure would have put a String in the box.
        CarbonOffsetsDataManager.ActivitySummary activity = (CarbonOffsetsDataManager.ActivitySummary) summary[0];
        // The summary is for the year that was asked for.
        assertEquals(2026, activity.getYear());
        // The footprint must be positive.
        assertTrue(String.valueOf(activity.getFootprintTons()), activity.getFootprintTons() > 0);
        // the tonnes that demo1's purchases of the year offset
        assertEquals(4.0, activity.getOffsetTons(), 0);
        // The summary was asked for with a GET to the carbon summary path.
        assertTrue(m_session.m_http.requests().toString(), m_session.m_http.requests().stream().anyMatch(r -> r.startsWith("GET /tws.proxy/carbon/summary")));
        // The library of projects to offset with.
        Object[] library = new Object[1];
        // The library of projects comes through the same links.
        UARDataManager.INSTANCE.getOrRequestLinks("rest_api", new cylerel.shared.carbonoffsets.CarbonLibraryLinksProcessor(carbon, "DU1234567", answerInto(library)));
        waitFor(() -> library[0] != null);
        assertTrue(String.valueOf(library[0]), library[0] instanceof CarbonOffsetsDataManager.CarbonLibrary);
        // The library has at least one project.
        assertTrue(((CarbonOffsetsDataManager.CarbonLibrary) library[0]).getProjects().length() > 0);
        // The library was asked for with a GET to the carbon library path.
        assertTrue(m_session.m_http.requests().toString(), m_session.m_http.requests().stream().anyMatch(r -> r.startsWith("GET /tws.proxy/carbon/library")));
        // The account's offset purchases.
        Object[] purchases = new Object[1];
        // The account's offset purchases come through the same links.
        UARDataManager.INSTANCE.getOrRequestLinks("rest_api", new CarbonTransactionHistoryLinksProcessor(carbon, "DU1234567", answerInto(purchases)));
        waitFor(() -> purchases[0] != null);
        org.json.JSONArray rows = ((CarbonOffsetsDataManager.TransactionsResponse) purchases[0]).getTransactions();
        // The server holds two purchases for this account.
        assertEquals(rows.toString(), 2, rows.length());
        // The second purchase is for the forest project.
        assertEquals("forest", rows.getJSONObject(1).getString("project"));
        // The service's error for an account it doesn't know reaches the caller as a failure.
        Object[] history = new Object[1];
        // An account the server does not know.
        UARDataManager.INSTANCE.getOrRequestLinks("rest_api", new CarbonTransactionHistoryLinksProcessor(carbon, "U0000000", answerInto(history)));
        waitFor(() -> history[0] != null);
        // The server's error text reaches the callback's fail, and answerInto stores it in the
        // box.
        assertEquals("Unknown account U0000000", history[0]);
    }

    /** A callback that puts the answer, or the reason of the failure, into the box. */
    private static ICallback<Object> answerInto(Object[] box) {
        // Both outcomes fill the box, so a wait on a non-null box ends on success and on failure
        // alike.
        return new ICallback<Object>() {
            @Override
            public void done(Object result) {
                // The answer object, cast by the caller to the type it expects.
                box[0] = result;
            }

            @Override
            public void fail(String reason) {
                // A failure puts its reason, a String, in the box.
                box[0] = reason;
            }
        };
    }

    @Test
    public void miscUrlsComeFromTheUrlDeliveryService() {
        // Filled by the callback with the URLs it receives.
        Map<String, String> urls = new HashMap<>();
        boolean[] done = new boolean[1];
        // Asks the url-delivery service for the faq and disclosures aliases.
        MiscUrlsAPI.updateMiscUrls(new MiscUrls.IMiscUrlsCallback() {
            @Override
            public void onMiscUrls(Map<String, String> received) {
                // Copies all the URLs received.
                urls.putAll(received);
            }

            @Override
            public void onDone() {
                // The end of the update; the test waits for this.
                done[0] = true;
            }

            @Override
            public void onRestFailed() {
            }
        }, "faq", "disclosures");
        waitFor(() -> done[0]);
        // The faq alias maps to the app's faq link on the HTTP server.
        assertEquals(m_session.m_http.baseUrl() + "/link/android/faq", urls.get("faq"));
        // The disclosures alias is mapped the same way.
        assertEquals(m_session.m_http.baseUrl() + "/link/android/disclosures", urls.get("disclosures"));
        // After the update, the setting reports that the misc URLs are synced through REST.
        assertTrue(cylerel.shared.persistent.Config.INSTANCE.miscUrlsRestSync());
    }

    @Test
    public void scannerMetadataIsAskedOnceForEqualRequests() {
        // Both answers are recorded, so the list grows on success and on failure.
        List<Object> answers = new ArrayList<>();
        ICallback<Object> callback = new ICallback<Object>() {
            @Override
            public void done(Object metadata) {
                // Success adds the metadata itself, so identity can be checked.
                answers.add(metadata);
            }

            @Override
            public void fail(String reason) {
                // A failure adds its reason instead.
                answers.add(reason);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("secType", "STK");
        // The first request goes to the HTTP server.
        SelvetroManager.getInstance().requestSelvetroMetadata(new SelvetroMetadata.Request(params), callback);
        // Waits for the first answer.
        waitFor(() -> answers.size() == 1);
        SelvetroMetadata metadata = (SelvetroMetadata) answers.get(0);
        // The metadata holds the stocks the server offers.
        assertTrue(metadata.json().toString(), metadata.json().toString().contains("AAPL"));
        // A second, equal request, built from the same parameters.
        SelvetroManager.getInstance().requestSelvetroMetadata(new SelvetroMetadata.Request(params), callback);
        // The second answer is the same object as the first.
        assertSame(metadata, answers.get(1));
        long asked = m_session.m_http.requests().stream().filter(r -> r.contains("predefinedMetaData")).count();
        // Only one predefinedMetaData request reached the HTTP server.
        assertEquals(1, asked);
        // Cleans up the singleton, so later tests ask the server afresh.
        SelvetroManager.getInstance().cleanup();
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only the list's current children are searched, so the caller must first scroll the row
        // into view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppSession.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the list's texts rather than returning null.
        throw new AssertionError("no row " + text + " in " + AppSession.texts(list));
    }

    /** The data of a link that a web page hands on: no title, no display rules. */
    /** Waits for a WebView under the view that loaded a URL with the part in it, and gives it. */
    static WebView webView(View root, String part) {
        List<WebView> webViews = new ArrayList<>();
        // The whole view tree is walked again on each poll, because WebViews and their loads can
        // appear later.
        waitFor(() -> {
            webViews.clear();
            collect(root, webViews);
            // The shadow gives null before any load; String.valueOf turns it into "null", so such
            // WebViews are dropped.
            webViews.removeIf(w -> !String.valueOf(shadowOf(w).getLastLoadedUrl()).contains(part));
            return !webViews.isEmpty();
        });
        // Fails the test if no matching WebView has appeared.
        assertFalse("no WebView loaded " + part, webViews.isEmpty());
        // The first match in tree order, parents before children.
        return webViews.get(0);
    }

    /** Waits for a WebView under the view to load a URL, and gives that URL. */
    static String loadedUrl(View root) {
        // "://" matches any URL with a scheme, so this takes the first WebView that has loaded
        // anything.
        return shadowOf(webView(root, "://")).getLastLoadedUrl();
    }

    private static void collect(View view, List<WebView> out) {
        // A WebView's own children are not searched.
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            // Visits children in order, so the list keeps tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The page at the URL, as the WebView would get it. */
    static String fetch(String url) throws Exception {
        // A plain GET of the URL, with no cookies or headers from the app.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an HTTP error status, so a missing page fails the test.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body into memory.
            in.transferTo(out);
            // The body is decoded as UTF-8.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
