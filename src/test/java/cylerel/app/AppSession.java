package cylerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import control.Control;

import cylerel.activity.main.RootContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.HttpServerStub;
import stubs.TradingServerStub;

/**
 * The app as a user starts it in a test: the stand-in trading server, the launcher's login
 * screen, a user's name and password typed and LOG IN tapped, then the main screen that follows.
 */
final class AppSession implements AutoCloseable {
    /** Robolectric draws no frames by itself: this draws the shown screen, as a frame would. */
    private static Runnable s_frame = () -> { };
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> s_shown = new java.util.HashMap<>();
    final TradingServerStub m_server;
    final HttpServerStub m_http;
    RootContainerActivity m_main;

    /** Starts the stand-in and logs in as demo1 to the main screen. */
    AppSession() throws Exception {
        this("demo1", "demo123");
    }

    /** Starts the stand-ins only: the test logs in itself. */
    static AppSession standIns() throws Exception {
        return new AppSession(null, null);
    }

    AppSession(String user, String password) throws Exception {
        this(user, password, null);
    }

    /** Starts the stand-ins and logs in as the user, whom the stand-in's world gives the features (comma-separated codes; null for the user's own). */
    AppSession(String user, String password, String features) throws Exception {
        // Screens of an earlier test belong to its looper; this session leaves only its own.
        s_shown.clear();
        // The app starts out of privacy mode, whatever an earlier test turned on.
        java.lang.reflect.Field privacy = cylerel.activity.base.BaseActivity.class.getDeclaredField("s_privacyMode");
        privacy.setAccessible(true);
        privacy.setBoolean(null, false);
        // Single sign-on starts afresh: an earlier test's request may have ended with its looper and stayed in progress.
        ssoserver.RestWebAppSsoParamsMgr.cleanup();
        // So do the A/B features: a new process holds none in memory, and no request of theirs runs.
        cylerel.shared.app.RestFeaturesHelper.INSTANCE.cleanupConfigSate();
        cylerel.shared.app.RestFeaturesHelper.INSTANCE.requestPending().set(false);
        m_http = new HttpServerStub();
        System.setProperty(HttpServerStub.URL_PROPERTY, m_http.baseUrl());
        m_server = new TradingServerStub();
        m_http.world(m_server.world());
        System.setProperty("cylerel.server.host", m_server.host());
        System.setProperty("cylerel.server.port", String.valueOf(m_server.port()));
        if (user == null) {
            return;
        }
        if (features != null) {
            m_server.world().allowedFeatures(user, features);
        }
        logIn(user, password);
        waitFor(() -> Client.instance().isLoginDone());
        m_main = show(RootContainerActivity.class, nextStarted());
    }

    /** Opens the launcher's login screen, types the user's name and password and taps LOG IN. */
    static void logIn(String user, String password) {
        logIn(user, password, R.string.LOGIN_TO_PAPER);
    }

    /** The same, with paper or live trading (the option's text) picked in the login screen's options. */
    static void logIn(String user, String password, int trading) {
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        logIn(Robolectric.buildActivity(screen).setup().get(), user, password, trading);
    }

    /** The same on a login screen that is open. */
    static void logIn(Activity login, String user, String password, int trading) {
        try {
            chooseOffered((cylerel.activity.login.BaseMainLoginActivity<?>) login, login.getString(trading));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Picks the option in the login screen's options menu, where it is offered (paper or live trading only where the other is chosen). */
    static boolean chooseOffered(cylerel.activity.login.BaseMainLoginActivity<?> login, String option) throws Exception {
        login.showLoginOptionsMenu(login.findViewById(R.id.loginButton));
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (option.equals(popup.getMenu().getItem(i).getTitle().toString())) {
                popup.getMenu().getItem(i).getClass().getMethod("invoke").invoke(popup.getMenu().getItem(i));
                return true;
            }
        }
        popup.dismiss();
        return false;
    }

    /** Logs out as the user does: the account menu's Log Out, confirmed; the login screen that follows is not shown. */
    static void logOut(RootContainerActivity main) {
        openDrawer(main);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.nav_menu_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> main.findViewById(R.id.logout_btn) != null);
        main.findViewById(R.id.logout_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !Control.instance().isLoggedIn());
        nextStarted();
    }

    /** Types the security code on the second-factor screen and submits it. */
    static void submitCode(Activity auth, String code) {
        ((EditText) auth.findViewById(R.id.edit_auth_code)).setText(code);
        auth.findViewById(R.id.button_submit).performClick();
    }

    /** The intent of the activity that the app started last. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and shows the activity of the intent, drawn by waitFor from then on. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        T activity = controller.get();
        s_shown.put(activity, controller);
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        s_frame = () -> decor.draw(new Canvas(frame));
        return activity;
    }

    /** Opens the tws:// link as a web page's link hands it on: no title, no display rules. */
    static void openLink(Activity from, String link) {
        cylerel.shared.util.TwsLinkUtil.openTwsLink(from, android.net.Uri.parse(link), new cylerel.shared.util.MobileTool.IMobileToolDataProvider() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public List getDisplayRules() {
                return null;
            }
        });
    }

    /** Back on the shown screen with the result of the one it started by the request, as the host does: paused, the result, resumed. */
    static void returnResult(Activity activity, Intent request, Activity started) {
        s_shown.get(activity).pause();
        shadowOf(activity).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        s_shown.get(activity).resume();
    }

    /** Hands the shown screen a new intent as the host does for a single-top start: paused, the intent, resumed. */
    static void newIntent(Activity activity, Intent intent) {
        s_shown.get(activity).pause().newIntent(intent).resume();
    }

    /** Leaves the shown screen as the back key does, so that it hears no later test's world. */
    static void leave(Activity activity) {
        s_shown.remove(activity).pause().stop().destroy();
    }

    /** The texts of the visible text views under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper (and draws) until the condition holds, for at most 30 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            s_frame.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void close() throws Exception {
        // The screens go first: a later test's session must not wake their dialogs.
        for (Activity shown : new ArrayList<>(s_shown.keySet())) {
            leave(shown);
        }
        // the OCA group lives with the process, and the next test's clock (and local order ids) starts again
        cylerel.activity.orders.oca.OneCancelsAnotherDataManager.instance().clear();
        // the session ends as a logout ends it, so that the next one starts afresh; the login screen that follows is not shown
        cylerel.shared.app.LogoutManager.applicationLogOut(control.LogoutState.USER);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        m_server.close();
        m_http.close();
    }

    /** The build flavour (cylerel.flavour) that the test's next session starts in; the flavour before comes back after the test. */
    static final class Flavour extends org.junit.rules.ExternalResource {
        private final String m_before = System.getProperty("cylerel.flavour");

        void set(String flavour) {
            System.setProperty("cylerel.flavour", flavour);
        }

        @Override
        protected void after() {
            if (m_before == null) {
                System.clearProperty("cylerel.flavour");
            } else {
                System.setProperty("cylerel.flavour", m_before);
            }
        }
    }

    /** Opens the main screen's drawer, if closed, with the toolbar's navigation icon. */
    static void openDrawer(RootContainerActivity main) {
        if (!main.navigationDrawer().drawerLayout().isDrawerOpen(android.view.Gravity.START)) {
            main.getTwsToolbar().getNavigationView().performClick();
            waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(android.view.Gravity.START));
        }
    }

    /** Opens the main screen's drawer if closed and taps its entry that shows the text (a row, or a button of a row). */
    static void tapMenuEntry(RootContainerActivity main, String text) {
        openDrawer(main);
        View row = menuRow(main, text);
        if (row == null) {
            throw new AssertionError("no entry " + text);
        }
        tapText(row, text);
    }

    /** Taps the first view under the root that shows the text, or the nearest of its parents that takes taps. */
    static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View tapped = found.get(0);
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
    }

    /** The row of the open drawer's list that shows the text, scrolled into view; null when there is none. */
    static View menuRow(Activity main, String text) {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (texts(list.getChildAt(c)).contains(text)) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }
}
