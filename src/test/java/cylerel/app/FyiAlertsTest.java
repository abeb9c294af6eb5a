package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cylerel.activity.alerts.AlertsListActivity;
import cylerel.activity.main.RootContainerActivity;

import cylerel.activity.fyi.FyiSettingsActivity;
import cylerel.activity.fyi.NotificationActivity;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;

import fyi.FYIManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * FYI notices and settings, price alerts: after login as demo1, from the main screen as a user
 * reaches them, against the stand-in's FYI and alerts service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FyiAlertsTest {
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
    }

    @After
    public void stopServer() throws Exception {
        m_session.close();
    }

    /** The bell opens the notifications; expanding an unread notice marks it read at the server. */
    @Test
    public void bellListsTheServersNoticesAndExpandMarksRead() throws Exception {
        FYIManager fyi = Client.instance().fyiManager();
        waitFor(() -> fyi.m_unreadMessages == 2);
        assertEquals(2, fyi.m_unreadMessages);

        TextView bell = (TextView) m_session.m_main.getTwsToolbar().getNotificationView();
        waitFor(() -> "2".contentEquals(bell.getText()));
        assertEquals("2", bell.getText().toString());
        bell.performClick();
        NotificationActivity screen = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        View root = screen.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("TSLA moved 5%"));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of(
                "Bought 10 AAPL at 190.05", "TSLA moved 5%", "Sold 5 MSFT at 409.90")));
        Screens.save(screen, "fyi-notifications");

        ((View) withText(root, "TSLA moved 5%").getParent()).performClick();
        waitFor(() -> texts(root).contains("TSLA is down 5% from the previous close."));
        assertTrue(texts(root).contains("TSLA is down 5% from the previous close."));
        // the unread count comes from the server's reply to the mark-read request
        waitFor(() -> fyi.m_unreadMessages == 1);
        assertEquals(1, fyi.m_unreadMessages);
    }

    /** The notifications' configure icon opens the settings; a type switched off is saved at the server on back. */
    @Test
    public void settingsChangeIsSavedOnBack() throws Exception {
        m_session.m_main.getTwsToolbar().getNotificationView().performClick();
        NotificationActivity notifications = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        notifications.getTwsToolbar().findViewWithTag("fyi_configure").performClick();
        FyiSettingsActivity settings = AppSession.show(FyiSettingsActivity.class, AppSession.nextStarted());
        View root = settings.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("Trade push"));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Trade push", "Large moves", "Percent")));
        Screens.save(settings, "fyi-settings");

        ViewGroup row = (ViewGroup) withText(root, "Trade push").getParent();
        SwitchCompat tradePush = row.findViewById(R.id.on_off);
        assertTrue(tradePush.isChecked());
        tradePush.performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();

        FYIManager fyi = Client.instance().fyiManager();
        AtomicReference<Boolean> enabled = new AtomicReference<>();
        waitFor(() -> {
            fyi.getOrRequestActiveFYIConfigurations(new IFYIActiveConfigurationResponse() {
                @Override
                public void process(int reqId, List<FYIConfiguration> configurations) {
                    enabled.set(FYIManager.getConfigByTypeCode(configurations, "TP").enabled());
                }

                @Override
                public void onOK(int reqId) {
                }

                @Override
                public void error(String errorMessage) {
                }
            });
            return Boolean.FALSE.equals(enabled.get());
        });
        assertEquals(Boolean.FALSE, enabled.get());
    }

    /** The account menu's Alerts entry lists the account's alerts; an alert fires at its price: done, with an FYI notice. */
    @Test
    public void alertsEntryListsTheAlertsAndOneFiresAtItsPrice() throws Exception {
        RootContainerActivity main = m_session.m_main;
        main.getTwsToolbar().getNavigationView().performClick();
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        RecyclerView menu = main.findViewById(R.id.nav_menu_list);
        String entry = main.getString(R.string.ALERTS_SUBTITLE);
        waitFor(() -> {
            if (withText(menu, entry) != null) {
                return true;
            }
            menu.scrollBy(0, 200);
            return false;
        });
        View row = withText(menu, entry);
        while (row.getParent() != menu) {
            row = (View) row.getParent();
        }
        row.performClick();
        AlertsListActivity screen = AppSession.show(AlertsListActivity.class, AppSession.nextStarted());
        View root = screen.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("AAPL above 300  Active"));
        assertTrue(texts(root).toString(), texts(root).contains("MSFT below 100  Inactive"));
        Screens.save(screen, "alerts");

        m_session.m_server.world().setPrice(265598, 301.0);
        waitFor(() -> texts(root).contains("AAPL above 300  Triggered"));
        assertFalse(texts(root).toString(), texts(root).contains("AAPL above 300  Active"));
        assertTrue(m_session.m_server.m_fyiAlerts.headlines("demo1").contains("Alert AAPL above 300 triggered"));
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
