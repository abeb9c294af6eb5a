/*
 * Robolectric tests that open the debug screen from the main activity's navigation drawer and then
 * drive its tabs one by one. Setup marks the application debuggable, turns debug keys on and
 * starts an AppSession. It then taps the Debug row, checks the started intent and shows
 * DebugActivity from it. Teardown turns debug keys off and closes the session. Each test selects a
 * ViewPager2 page, takes that page's fragment from the adapter's m_fragments list and uses waitFor
 * until views, toasts or logs reach the expected state. Its checks read view texts, started
 * intents, toasts and ShadowLog messages.
 */
package cylerel.app;

import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import AlvoVik.KeyCallbackError;

import cylerel.activity.debug.DebugActivity;
import cylerel.activity.debug.DebugPingFragment;
import cylerel.activity.debug.PerfDetailsChartTestFragment;
import cylerel.activity.debug.TestFragment;
import cylerel.activity.debug.ibkey.IbKeyErrorsActivity;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.shared.persistent.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A development build with debug keys on: the account menu's Debug entry opens DebugActivity
 * (target/screens/debug.png), whose ping tab pings the stand-in server and shows the statistics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DebugTest {
    /**
     * Built in setup and closed in teardown; its m_main is the activity whose drawer leads to the
     * debug screen.
     */
    private AppSession m_session;
    /**
     * Shown from the intent the Debug row started; every test and both helpers read its view
     * pager.
     */
    private DebugActivity m_debug;

    @Before
    public void openDebugScreen() throws Exception {
        // The debuggable flag and debug keys together make the development build the class comment
        // describes, and both are set before the session is created.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Turned back off in close, so the global Config does not keep debug keys on for later
        // tests.
        Config.INSTANCE.debugKeys(true);
        m_session = new AppSession();
        RootContainerActivity main = m_session.m_main;
        // The Debug row is looked up only after waitFor sees the drawer open at the start edge.
        main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        View debugRow = AppSession.menuRow(main, "Debug");
        debugRow.performClick();
        // The click only records the started intent, so the test checks the intent's target class
        // and then shows DebugActivity from that same intent.
        Intent next = AppSession.nextStarted();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
        m_debug = AppSession.show(DebugActivity.class, next);
    }

    @After
    public void close() throws Exception {
        Config.INSTANCE.debugKeys(false);
        m_session.close();
    }

    @Test
    public void pingTabPingsTheServerAndShowsTheStats() throws Exception {
        // An interval of 2 seconds; the stats view must then report one processed message.
        DebugPingFragment ping = ping("2");
        TextView stats = ping.getView().findViewById(R.id.stats_data);
        // The count comes from the server's reply, so it is waited for instead of being read at
        // once.
        waitFor(() -> stats.getText().toString().contains("Msg processed: 1"));
        assertTrue(stats.getText().toString(), stats.getText().toString().contains("Msg processed: 1"));
        // Saves the screenshot named debug that the class comment refers to.
        Screens.save(m_debug, "debug");
    }

    @Test
    public void pingIntervalUnderOneSecondIsRaisedToOneSecond() {
        // 0.2 seconds is 200 ms, below the floor, so the status reports 1000 ms instead.
        DebugPingFragment ping = ping("0.2");
        TextView status = ping.getView().findViewById(R.id.status);
        assertEquals("Ping started, every 1000 ms", status.getText().toString());
        // Tapping stop must change the same status view to "Ping stopped".
        ping.getView().findViewById(R.id.stop).performClick();
        waitFor(() -> "Ping stopped".equals(status.getText().toString()));
        assertEquals("Ping stopped", status.getText().toString());
    }

    @Test
    public void eachTabOpens() {
        // Shows every page in order, without smooth scrolling, and requires each page's fragment
        // to get a view.
        androidx.viewpager2.widget.ViewPager2 pager = m_debug.findViewById(R.id.viewPager);
        DebugActivity.DebugPagerAdapter adapter = (DebugActivity.DebugPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            pager.setCurrentItem(i, false);
            // m_fragments is indexed by the same position as the pager, so the fragment for the
            // page just shown is read from it.
            androidx.fragment.app.Fragment tab = (androidx.fragment.app.Fragment) adapter.m_fragments.get(i);
            waitFor(() -> tab.getView() != null);
            assertTrue("tab " + tab, tab.getView() != null);
        }
        // the counters tab shows the user's usage counters
        java.util.List<String> counters = texts(tab(adapter.getItemCount() - 3).getView());
        assertTrue(counters.toString(), counters.get(0).contains("LOGIN_COUNTER: 0") && counters.get(0).contains("ORDER_SUBMIT_COUNTER: 0"));
    }

    @Test
    public void performanceChartTabShowsThePositionsPnlFromTheServer() {
        androidx.viewpager2.widget.ViewPager2 pager = m_debug.findViewById(R.id.viewPager);
        DebugActivity.DebugPagerAdapter adapter = (DebugActivity.DebugPagerAdapter) pager.getAdapter();
        // The performance chart is the last tab.
        int tab = adapter.getItemCount() - 1;
        pager.setCurrentItem(tab, false);
        PerfDetailsChartTestFragment chart = (PerfDetailsChartTestFragment) adapter.m_fragments.get(tab);
        waitFor(() -> chart.getView() != null);
        ((EditText) chart.getView().findViewById(R.id.conidex)).setText("265598@NASDAQ");
        chart.getView().findViewById(R.id.request_chart).performClick();
        // m_series stays null until the server's answer arrives, so its being set ends the wait.
        waitFor(() -> chart.getSubscription().m_series != null);
        java.util.List<?> series = chart.getSubscription().m_series;
        assertEquals(9, series.size());
        // One share of AAPL at 190.00: the P&L at 80% of the price is -38.00.
        assertEquals(-38.0, ((chain.PerformanceChartPoint) series.get(0)).value(), 0.001);
        // A second load through the same subscription uses an unknown conidex. m_error holds the
        // LOADING string until the reply, so the wait lasts while the two are equal.
        chart.getSubscription().loadChart("999@SMART");
        waitFor(() -> !m_debug.getString(R.string.LOADING).equals(chart.getSubscription().m_error));
        assertEquals("No performance chart for 999@SMART", chart.getSubscription().m_error);
    }

    @Test
    public void authTabConfirmsTheDevicePinOnTheLockScreen() {
        androidx.viewpager2.widget.ViewPager2 pager = m_debug.findViewById(R.id.viewPager);
        DebugActivity.DebugPagerAdapter adapter = (DebugActivity.DebugPagerAdapter) pager.getAdapter();
        // The auth tab's position is found by scanning for the first TestFragment rather than by a
        // fixed index, so a TestFragment must be in the list.
        int tab = 0;
        while (!(adapter.m_fragments.get(tab) instanceof TestFragment)) {
            tab++;
        }
        pager.setCurrentItem(tab, false);
        TestFragment auth = (TestFragment) adapter.m_fragments.get(tab);
        waitFor(() -> auth.getView() != null);
        // The shadow keyguard reports a secure lock screen and a secure device, both in general
        // and for the current user's handle hash, so tapping auth2 leads to the credential prompt.
        ShadowKeyguardManager keyguard = shadowOf(m_debug.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceSecure(android.os.Process.myUserHandle().hashCode(), true);
        ShadowActivity screen = shadowOf(m_debug);
        // The same tap runs twice. The first prompt is answered with RESULT_OK and the second with
        // RESULT_CANCELED, and each answer must raise its own toast.
        for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Idling the main looper first lets work left over from the previous round run before
            // the next tap.
            ShadowLooper.idleMainLooper();
            auth.getView().findViewById(R.id.auth2).performClick();
            // A one-element array lets the lambda keep the intent it finds. Started activities
            // whose action does not begin with ACTION_CONFIRM_DEVICE_CREDENTIAL are skipped, and
            // String.valueOf turns a null action into "null" instead of throwing.
            Intent[] prompt = new Intent[1];
            waitFor(() -> {
                ShadowActivity.IntentForResult next = screen.getNextStartedActivityForResult();
                if (next != null && String.valueOf(next.intent.getAction()).startsWith(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL)) {
                    prompt[0] = next.intent;
                }
                return prompt[0] != null;
            });
            // The answer is delivered to DebugActivity as the prompt's result. RESULT_OK must
            // toast "Pin auth succeed" and RESULT_CANCELED the AUTH_FAILED string.
            screen.receiveResult(prompt[0], result, null);
            String expected = result == Activity.RESULT_OK ? "Pin auth succeed" : m_debug.getString(R.string.AUTH_FAILED);
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // without a secure lock screen the PIN cannot be confirmed
        keyguard.setIsKeyguardSecure(false);
        // Idled again before the tap, so the toast read next comes from this tap.
        ShadowLooper.idleMainLooper();
        auth.getView().findViewById(R.id.auth2).performClick();
        waitFor(() -> m_debug.getString(R.string.USE_PIN_OR_PASSWORD).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(m_debug.getString(R.string.USE_PIN_OR_PASSWORD), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spreadsTabOpensTheSpreadsWebAppAndLogsItsAnswer() {
        // Tab 0 is the spreads tab, and its singleSelMode button starts the combo web app
        // activity.
        View tab = tab(0).getView();
        tab.findViewById(R.id.singleSelMode).performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(WebAppComboActivity.class.getName(), next.getComponent().getClassName());
        // the web app's choice comes back to the tab through DebugActivity
        shadowOf(m_debug).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("cylerel.activity.conidExchange", "265598@NASDAQ"));
        // Read with no wait right after the result is delivered; it must hold both the start
        // message and the conidExchange extra that came back.
        String log = ((TextView) tab.findViewById(R.id.log)).getText().toString();
        assertTrue(log, log.contains("Starting Spreads webapp in "));
        assertTrue(log, log.contains("Activity finished with OK code. ConidEx: 265598@NASDAQ"));
    }

    @Test
    public void webSocketTabRequestsTheTradesOfTodayAndTheWeekAndDropsTheConnection() {
        // Tab 1 is the WebSocket tab, and its buttons write their progress to the log view.
        View tab = tab(1).getView();
        TextView log = tab.findViewById(R.id.log);
        tab.findViewById(R.id.requestTodayTrades).performClick();
        waitFor(() -> log.getText().toString().contains(".requestTrades: accounts="));
        assertTrue(log.getText().toString(), log.getText().toString().contains(".requestTrades: accounts="));
        // the week's trades (from seven days back to now): demo1's AAPL buy of three days ago, as the tab logs them
        tab.findViewById(R.id.requestWeekTrades).performClick();
        // The week's request is checked in ShadowLog rather than in the tab's view: the wait ends
        // once any logged message reports a list of exactly one trade.
        java.util.function.BooleanSupplier weeksTrade = () -> org.robolectric.shadows.ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.contains(".requestTrades.onTrades listOfTrades(size=1)"));
        waitFor(weeksTrade);
        assertTrue(weeksTrade.getAsBoolean());
        tab.findViewById(R.id.dropConnection).performClick();
        // The wait looks for ".dropConnection" while the assertion looks for "Dropping
        // connection", so both texts must appear in the log.
        waitFor(() -> log.getText().toString().contains(".dropConnection"));
        assertTrue(log.getText().toString(), log.getText().toString().contains("Dropping connection"));
    }

    @Test
    public void ibKeyTabListsTheErrorsAndShowsEachOnesTexts() {
        // Tab 3 is the IB Key tab. FIND_VIEWS_WITH_TEXT matches text containing "OK" ignoring
        // case, and the first match starts IbKeyErrorsActivity.
        View tab = tab(3).getView();
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        tab.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        Intent next = AppSession.nextStarted();
        assertEquals(IbKeyErrorsActivity.class.getName(), next.getComponent().getClassName());
        IbKeyErrorsActivity errors = AppSession.show(IbKeyErrorsActivity.class, next);
        ListView list = errors.findViewById(android.R.id.list);
        // The rows follow KeyCallbackError's order, so the CONNECTION_TIMED_OUT ordinal serves as
        // the row's position and id, and its row view is built from the adapter for the click.
        int timedOut = KeyCallbackError.CONNECTION_TIMED_OUT.ordinal();
        list.performItemClick(list.getAdapter().getView(timedOut, null, list), timedOut, timedOut);
        // The row click opens an AlertDialog whose title and message are read as texts from its
        // decor view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Connection timed out"));
        assertTrue(texts.toString(), texts.contains("The connection to the " + lang.CL.DEFAULT_KEY_APP + " server timed out. Please try again."));
    }

    @Test
    public void tooltipTabShowsTheTooltipAtTheButton() {
        // Tab 5 is the tooltip tab. The wait matches the tooltip's body text, and the assertion
        // then checks its title.
        View tab = tab(5).getView();
        tab.findViewById(R.id.leftBelowButton).performClick();
        waitFor(() -> texts(m_debug.getWindow().getDecorView()).contains("Add ready-made watchlists from the library."));
        assertTrue(texts(m_debug.getWindow().getDecorView()).toString(), texts(m_debug.getWindow().getDecorView()).contains("Watchlist library"));
    }

    /** Shows the tab at the position and returns its fragment once its view is there. */
    private androidx.fragment.app.Fragment tab(int position) {
        // The position must be a valid index into m_fragments, because the fragment is read from
        // that list at the same index.
        androidx.viewpager2.widget.ViewPager2 pager = m_debug.findViewById(R.id.viewPager);
        DebugActivity.DebugPagerAdapter adapter = (DebugActivity.DebugPagerAdapter) pager.getAdapter();
        pager.setCurrentItem(position, false);
        androidx.fragment.app.Fragment tab = (androidx.fragment.app.Fragment) adapter.m_fragments.get(position);
        waitFor(() -> tab.getView() != null);
        return tab;
    }

    /** Shows the ping tab, types the interval in seconds and taps start. */
    private DebugPingFragment ping(String seconds) {
        // The ping fragment is taken from the activity and shown at pager position 2. The wait
        // ends once the status has any text, so callers read a status the start tap has already
        // set.
        DebugPingFragment ping = m_debug.debugPingFragment();
        androidx.viewpager2.widget.ViewPager2 pager = m_debug.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        waitFor(() -> ping.getView() != null);
        ((EditText) ping.getView().findViewById(R.id.ping_interval_text)).setText(seconds);
        ping.getView().findViewById(R.id.start).performClick();
        waitFor(() -> ((TextView) ping.getView().findViewById(R.id.status)).getText().length() > 0);
        return ping;
    }
}
