package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import control.Control;

import cylerel.activity.config.SettingsActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.navmenu.NavigationDrawer;
import cylerel.activity.navmenu.TwsNavigationDrawer;
import cylerel.activity.portfolio.PortfolioContainerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.TradingServerStub;

/**
 * After login the main screen's navigation icon opens the account menu drawer (saved to
 * target/screens/drawer.png): its account summary comes from the stand-in server, its entries open
 * their pages and screens, its banner restores the legacy menu, and Log Out ends the session on the
 * server and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerTest {
    /** Robolectric draws no frames by itself: this draws the screen, as a frame would. */
    private static Runnable s_frame = () -> { };
    private TradingServerStub m_server;
    private RootContainerActivity m_main;
    private NavigationDrawer m_drawer;

    @Before
    public void logInAndOpenDrawer() throws Exception {
        m_server = new TradingServerStub();
        System.setProperty("cylerel.server.host", m_server.host());
        System.setProperty("cylerel.server.port", String.valueOf(m_server.port()));
        Client.instance().loginSubscription().sharedLoginSubscription().paperTradingSelection(true);
        Class<? extends Activity> screen = LoginSubscription.loginActivityClass();
        Activity login = Robolectric.buildActivity(screen).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("demo1");
        ((EditText) login.findViewById(R.id.edit_password)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> Client.instance().isLoginDone());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        m_main = (RootContainerActivity) Robolectric.buildActivity(RootContainerActivity.class, next).setup().visible().get();
        m_drawer = m_main.navigationDrawer();
        View decor = m_main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        s_frame = () -> decor.draw(new Canvas(frame));
        assertNotNull(m_drawer);
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
    }

    @After
    public void stopServer() throws Exception {
        cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu(false);
        Control.instance().disconnect("test over", false);
        m_server.close();
    }

    @Test
    public void drawerShowsTheAccountMenuWithTheServersTotals() throws Exception {
        assertTrue(m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        waitFor(() -> texts().contains("1,000,000.00"));
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("1,000,000.00"));
        assertTrue(texts.toString(), texts.contains(m_main.getString(R.string.ALL_BALANCES)));
        Screens.save(m_main, "drawer");
    }

    @Test
    public void restoreMenuSwitchesToTheLegacyMenu() {
        row(m_main.getString(R.string.RESTORE_NAV_MENU)).findViewById(R.id.btnRestoreNavMenu).performClick();
        waitFor(() -> cylerel.shared.persistent.Config.INSTANCE.showLegacyMenu());
        m_main = Robolectric.buildActivity(RootContainerActivity.class).setup().visible().get();
        m_drawer = m_main.navigationDrawer();
        assertTrue(m_drawer instanceof TwsNavigationDrawer);
        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        assertTrue(texts().toString(), texts().contains(m_main.getString(R.string.NAVMENU_TRANSFER_PAY)));
    }

    @Test
    public void entriesOpenTheirPageOrScreen() {
        row(m_main.getString(R.string.ALL_BALANCES)).performClick();
        assertTrue(m_main.getFragment() instanceof PortfolioContainerFragment);
        waitFor(() -> !m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        assertFalse(m_drawer.drawerLayout().isDrawerOpen(Gravity.START));

        m_main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> m_drawer.drawerLayout().isDrawerOpen(Gravity.START));
        row(m_main.getString(R.string.SETTINGS)).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLoginScreen() {
        assertTrue(m_server.sessions().containsKey("demo1"));
        scrollTo(R.id.logout_btn);
        m_main.findViewById(R.id.logout_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !m_server.sessions().containsKey("demo1"));
        assertFalse(m_server.sessions().containsKey("demo1"));
        assertFalse(Client.instance().isLoginDone());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSubscription.loginActivityClass().getName(), next.getComponent().getClassName());
    }

    private RecyclerView list() {
        return m_main.findViewById(R.id.nav_menu_list);
    }

    /** The texts of the drawer's rows now laid out. */
    private List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(list(), out);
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

    /** The row of the drawer that shows the text. */
    private View row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts());
    }

    private void scrollTo(int viewId) {
        RecyclerView list = list();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> m_main.findViewById(viewId) != null);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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
}
