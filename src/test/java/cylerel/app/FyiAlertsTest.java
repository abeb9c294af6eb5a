/*
 * Exercises the FYI notifications and settings, the price alerts, and the trading assistant
 * invitation of a logged-in app, against the test server's FYI and alerts service under
 * Robolectric. Each test starts from a demo1 session made in logIn and closed in stopServer. Tests
 * that need another user, feature or build flavour close that session and build their own,
 * assigning it to m_session so stopServer closes the current one. Server-side changes are driven
 * through world() (prices, orders) and read back from m_fyiAlerts. Client-side effects are read
 * from FYIManager's counters and from view texts found by the recursive withText and listView
 * helpers. Child screens are shown from the intents AppSession.nextStarted returns, and their
 * results are passed back by hand.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cylerel.activity.alerts.AlertEditActivity;
import cylerel.activity.alerts.AlertEditMessageActivity;
import cylerel.activity.alerts.AlertsListActivity;
import cylerel.activity.alerts.ConditionEditActivity;
import cylerel.activity.mta.MtaActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.selectcontract.QueryContractActivity;

import cylerel.activity.fyi.FyiSettingsActivity;
import cylerel.activity.fyi.NotificationActivity;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;

import cylerel.impact.fyi.ImpactFyiSettingsActivity;
import cylerel.impact.fyi.ImpactNotificationActivity;
import cylerel.impact.login.ImpactFullAccessLoginActivity;
import cylerel.shared.activity.login.SelectAuthDialog;
import cylerel.shared.activity.mta.MtaInvitingDialog;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.UserPersistentStorage;

import fyi.FYIManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FyiAlertsService;
import stubs.StubWorld;

/**
 * FYI notices and settings, price alerts: after login as demo1, from the main screen as a user
 * reaches them, against the stand-in's FYI and alerts service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FyiAlertsTest {
    /**
     * Replaced by tests that need a different login or flavour; stopServer closes whichever
     * session is current.
     */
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
        // The unread counter is a field of the client's FYIManager. demo1 starts with two unread
        // notices at the server, so the count settles at 2.
        FYIManager fyi = Client.instance().fyiManager();
        waitFor(() -> fyi.m_unreadMessages == 2);
        assertEquals(2, fyi.m_unreadMessages);

        // The bell is a TextView whose text is the unread count.
        TextView bell = (TextView) m_session.m_main.getTwsToolbar().getNotificationView();
        waitFor(() -> "2".contentEquals(bell.getText()));
        assertEquals("2", bell.getText().toString());
        bell.performClick();
        // The bell starts the notifications screen, which is shown from that intent.
        NotificationActivity screen = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        View root = screen.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("TSLA moved 5%"));
        // All three notices are listed, read and unread alike.
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of(
                "Bought 10 AAPL at 190.05", "TSLA moved 5%", "Sold 5 MSFT at 409.90")));
        Screens.save(screen, "fyi-notifications");

        ((View) withText(root, "TSLA moved 5%").getParent()).performClick();
        // Clicking the notice's parent row expands it and shows its content.
        waitFor(() -> texts(root).contains("TSLA is down 5% from the previous close."));
        assertTrue(texts(root).contains("TSLA is down 5% from the previous close."));
        // the unread count comes from the server's reply to the mark-read request
        waitFor(() -> fyi.m_unreadMessages == 1);
        assertEquals(1, fyi.m_unreadMessages);
    }

    /** A user with IBot: tws://fyi/N2 opens IBot in its FYI mode on that notice, its headline and content from the stand-in (target/screens/ibot-fyi.png). */
    @Test
    public void fyiLinkOpensIBotOnItsNotice() throws Exception {
        // Closes the default session and logs in again after the server allows the ibot feature,
        // so the login sees that feature.
        m_session.close();
        m_session = AppSession.standIns();
        m_session.m_server.world().allowedFeatures("demo1", "ibot");
        AppSession.logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        // The link names notice N2. The bot screen must show that notice's headline and content,
        // but not another notice such as the MSFT sale.
        AppSession.openLink(m_session.m_main, "tws://fyi/N2");
        cylerel.activity.ibbot.IBBotActivity bot = AppSession.show(cylerel.activity.ibbot.IBBotActivity.class, AppSession.nextStarted());
        View root = bot.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("TSLA is down 5% from the previous close."));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("TSLA moved 5%", "TSLA is down 5% from the previous close.")));
        assertFalse(texts(root).contains("Sold 5 MSFT at 409.90"));
        Screens.save(bot, "ibot-fyi");
    }

    /** A notice whose type's disclaimer is unread shows the disclaimer when expanded and stays unread until the disclaimer is read. */
    @Test
    public void noticeIsReadOnlyAfterItsTypesDisclaimer() throws Exception {
        FYIManager fyi = Client.instance().fyiManager();
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        waitFor(() -> fyi.m_unreadMessages == 2);
        // Setting contract 265598's price to 301.0 makes the server fire an alert, which adds a
        // third unread notice.
        m_session.m_server.world().setPrice(265598, 301.0);
        waitFor(() -> fyi.m_unreadMessages == 3);
        m_session.m_main.getTwsToolbar().getNotificationView().performClick();
        NotificationActivity screen = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        View root = screen.getWindow().getDecorView();
        waitFor(() -> withText(root, "Alert AAPL above 300 triggered") != null);
        ((View) withText(root, "Alert AAPL above 300 triggered").getParent()).performClick();
        // Expanding a notice whose type's disclaimer is unread shows the disclaimer text instead
        // of the notice's content.
        waitFor(() -> texts(root).contains("Alerts are checked against delayed prices."));
        Screens.save(screen, "fyi-disclaimer");
        // Expanding it changed nothing at the server or in the count: the disclaimer is still
        // unread and there are still 3 unread notices.
        assertFalse(alerts.disclaimerRead("demo1", "PA"));
        assertEquals(3, fyi.m_unreadMessages);

        // Acknowledging the disclaimer marks it read at the server and the notice with it, so the
        // count drops back to 2 and the content replaces the disclaimer.
        withText(root, screen.getString(R.string.FYI_DISCLAIMER_READ)).performClick();
        waitFor(() -> fyi.m_unreadMessages == 2);
        assertTrue(alerts.disclaimerRead("demo1", "PA"));
        assertFalse(texts(root).contains("Alerts are checked against delayed prices."));
        assertTrue(texts(root).contains("The price is 301.0."));
    }

    /** The bell, then the notifications' configure icon: the FYI settings, once the server's types show. */
    private FyiSettingsActivity openSettings() {
        m_session.m_main.getTwsToolbar().getNotificationView().performClick();
        NotificationActivity notifications = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        // The configure icon is found in the notifications' toolbar by its tag.
        notifications.getTwsToolbar().findViewWithTag("fyi_configure").performClick();
        FyiSettingsActivity settings = AppSession.show(FyiSettingsActivity.class, AppSession.nextStarted());
        // The Trade push row appears only once the server's types are loaded, so callers get a
        // filled screen.
        waitFor(() -> texts(settings.getWindow().getDecorView()).contains("Trade push"));
        return settings;
    }

    /** The notifications' configure icon opens the settings; a type switched off is saved at the server on back. */
    @Test
    public void settingsChangeIsSavedOnBack() throws Exception {
        FyiSettingsActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Trade push", "Large moves", "Percent")));
        Screens.save(settings, "fyi-settings");

        // The switch is looked up in the row that holds the label.
        ViewGroup row = (ViewGroup) withText(root, "Trade push").getParent();
        SwitchCompat tradePush = row.findViewById(R.id.on_off);
        assertTrue(tradePush.isChecked());
        // The tap changes only the screen; the save happens on back.
        tradePush.performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();

        FYIManager fyi = Client.instance().fyiManager();
        // Carries the callback's result out of the anonymous class. It stays null until a reply
        // arrives.
        AtomicReference<Boolean> enabled = new AtomicReference<>();
        waitFor(() -> {
            // Each poll makes a fresh getOrRequest call, so a reply that still shows TP on keeps
            // the wait going until a reply shows it off.
            fyi.getOrRequestActiveFYIConfigurations(new IFYIActiveConfigurationResponse() {
                @Override
                public void process(int reqId, List<FYIConfiguration> configurations) {
                    // TP is the type code of the row switched off above.
                    enabled.set(FYIManager.getConfigByTypeCode(configurations, "TP").enabled());
                }

                // Only process matters. Acknowledgements and errors leave the reference as it was,
                // and the wait goes on.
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

    /** A type that is set on the account management page: its row opens that page after single sign-on. */
    @Test
    public void ssoTypeOpensItsPageAfterSignOn() throws Exception {
        FyiSettingsActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        // The Statements row appears with the server's types; its parent row takes the click.
        waitFor(() -> withText(root, "Statements") != null);
        ((View) withText(root, "Statements").getParent()).performClick();
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = AppSession.nextStarted()) != null);
        // The row opens a page rather than a screen: the started intent's data must name the
        // AM.STATEMENTS action and carry an xyzab parameter.
        String url = String.valueOf(page[0].getData());
        assertTrue(url, url.contains("action=AM.STATEMENTS") && url.contains("xyzab="));
    }

    /** Without a push registration on the device, push can't be switched on; the question mark says why, and hides it again. */
    @Test
    public void pushRowSaysWhyPushIsUnavailable() throws Exception {
        FyiSettingsActivity settings = openSettings();
        // No registration id is stored for the user, so the switch is disabled.
        assertFalse(settings.findViewById(R.id.fyi_settings_push_notifications_switch).isEnabled());
        TextView reason = settings.findViewById(R.id.fyi_settings_push_notifications_unavailable_reason);
        View question = settings.findViewById(R.id.fyi_settings_push_notifications_unavailable_question);
        // Records the starting visibility so the test holds whichever state the screen starts in.
        // Each tap on the question mark flips it.
        boolean shown = reason.isShown();
        question.performClick();
        assertEquals(!shown, reason.isShown());
        // The reason shown is the not-registered text.
        assertEquals(settings.getString(R.string.PUSH_NOT_REGISTERED), reason.getText().toString());
        question.performClick();
        assertEquals(shown, reason.isShown());
    }

    /** With the device registered for push, the push switch acts: on, the FYI subscription is made again with the device on back; off, without it. */
    @Test
    public void pushSwitchSubscribesTheDeviceOrNot() throws Exception {
        // the push service's registration of the device, as it lands in the user's storage, with push off
        UserPersistentStorage.reset();
        // Writes the registration id, with push off, straight into demo1's preferences file. The
        // reset just above makes the app read the storage again.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_demo1", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before the settings open.
        prefs.edit().putString("gcm_registration_id", "token-1").putBoolean("push_notifications_enabled", false).commit();
        try {
            FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
            // The service reports -1 while no device is subscribed, as it does again after push is
            // turned off below.
            assertEquals("-1", alerts.pushDevice("demo1"));
            FyiSettingsActivity settings = openSettings();
            SwitchCompat push = settings.findViewById(R.id.fyi_settings_push_notifications_switch);
            assertTrue(push.isEnabled());
            assertFalse(push.isChecked());
            push.performClick();
            settings.getOnBackPressedDispatcher().onBackPressed();
            // On back the subscription is made again with the device, which the service records as
            // the token prefixed with ibpush:.
            waitFor(() -> "ibpush:token-1".equals(alerts.pushDevice("demo1")));
            assertEquals("ibpush:token-1", alerts.pushDevice("demo1"));

            FyiSettingsActivity again = openSettings();
            SwitchCompat on = again.findViewById(R.id.fyi_settings_push_notifications_switch);
            // The reopened settings read push as on from the stored flag.
            assertTrue(on.isChecked());
            on.performClick();
            again.getOnBackPressedDispatcher().onBackPressed();
            waitFor(() -> "-1".equals(alerts.pushDevice("demo1")));
            assertEquals("-1", alerts.pushDevice("demo1"));
        } finally {
            // Removes both keys and resets again, so later tests do not start with a registered
            // device.
            prefs.edit().remove("gcm_registration_id").remove("push_notifications_enabled").commit();
            UserPersistentStorage.reset();
        }
    }

    /** The account menu's Alerts entry lists the account's alerts; an alert fires at its price: done, with an FYI notice pushed to the app. */
    @Test
    public void alertsEntryListsTheAlertsAndOneFiresAtItsPrice() throws Exception {
        AlertsListActivity screen = openAlerts();
        View root = screen.getWindow().getDecorView();
        // Each list line is the alert's name, two spaces, then its status.
        waitFor(() -> texts(root).contains("AAPL above 300  Active"));
        assertTrue(texts(root).toString(), texts(root).contains("MSFT below 100  Inactive"));
        Screens.save(screen, "alerts");

        FYIManager fyi = Client.instance().fyiManager();
        // Waits for the starting count of 2, so the rise to 3 below can only come from this alert.
        waitFor(() -> fyi.m_unreadMessages == 2);
        // Contract 265598 at 301.0 crosses the first alert's threshold. The list line becomes
        // Triggered when the server reports it.
        m_session.m_server.world().setPrice(265598, 301.0);
        waitFor(() -> texts(root).contains("AAPL above 300  Triggered"));
        assertFalse(texts(root).toString(), texts(root).contains("AAPL above 300  Active"));
        // The server also records the triggered alert's headline for demo1.
        assertTrue(m_session.m_server.m_fyiAlerts.headlines("demo1").contains("Alert AAPL above 300 triggered"));
        // the notice is pushed to the app's FYI list
        waitFor(() -> fyi.m_unreadMessages == 3);
        assertEquals(3, fyi.m_unreadMessages);
    }

    /** The account menu's Alerts entry: the alerts list. */
    private AlertsListActivity openAlerts() {
        RootContainerActivity main = m_session.m_main;
        main.getTwsToolbar().getNavigationView().performClick();
        // The drawer opens asynchronously, like the bell's screens.
        waitFor(() -> main.navigationDrawer().drawerLayout().isDrawerOpen(Gravity.START));
        RecyclerView menu = main.findViewById(R.id.nav_menu_list);
        String entry = main.getString(R.string.ALERTS_SUBTITLE);
        // Scrolls 200 pixels on each poll until the Alerts row is laid out, since it can be below
        // the drawer's first screen.
        waitFor(() -> {
            if (withText(menu, entry) != null) {
                return true;
            }
            menu.scrollBy(0, 200);
            return false;
        });
        View row = withText(menu, entry);
        // Climbs from the text view to the list's direct child, which is the clickable row.
        while (row.getParent() != menu) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The row starts the alerts list screen, which is shown from the started intent.
        return AppSession.show(AlertsListActivity.class, AppSession.nextStarted());
    }

    /** "New alert" in the list, a price condition added in the condition editor, name and e-mail typed. */
    private AlertEditActivity newAlert(AlertsListActivity list, String name, String symbol) {
        // A null symbol adds no condition. Tests use that to build an alert without one, or to add
        // another kind through addCondition.
        withText(list.getWindow().getDecorView(), "New alert").performClick();
        AlertEditActivity editor = AppSession.show(AlertEditActivity.class, AppSession.nextStarted());
        if (symbol != null) {
            editor.findViewById(R.id.alert_add_condition).performClick();
            Intent request = AppSession.nextStarted();
            ConditionEditActivity condition = AppSession.show(ConditionEditActivity.class, request);
            ((EditText) condition.findViewById(R.id.condition_symbol)).setText(symbol);
            ((EditText) condition.findViewById(R.id.condition_value)).setText("200");
            condition.findViewById(R.id.condition_ok).performClick();
            // The condition screen's result is not delivered by itself. receiveResult hands its
            // code and intent to the editor as the answer to its request.
            shadowOf(editor).receiveResult(request, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        }
        ((EditText) editor.findViewById(R.id.alert_name)).setText(name);
        ((EditText) editor.findViewById(R.id.alert_email)).setText("demo1@example.com");
        return editor;
    }

    /** Back on a changed alert asks to save it; Save sends it. */
    private static void backAndSave(AlertEditActivity editor) {
        // A changed alert makes back ask first. The positive button is Save, and Save sends the
        // alert.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The alert's message opens the message editor on the alert's e-mail (target/screens/alert-message.png); the text
     * and e-mail typed there come back to the alert, which is saved with them: its notice, when it fires, is the text.
     */
    @Test
    public void messageEditorsTextAndEmailComeBackToTheAlert() throws Exception {
        AlertsListActivity list = openAlerts();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("AAPL above 300  Active"));
        AlertEditActivity editor = newAlert(list, "With a message", "AAPL");
        editor.findViewById(R.id.alert_message).performClick();
        Intent request = AppSession.nextStarted();
        AlertEditMessageActivity message = AppSession.show(AlertEditMessageActivity.class, request);
        EditText email = (EditText) message.findViewById(R.id.edit_email);
        // The message editor opens on the e-mail typed in the alert.
        assertEquals("demo1@example.com", email.getText().toString());
        ((EditText) message.findViewById(R.id.edit_alert_message)).setText("AAPL is above 200");
        email.setText("trader@example.com");
        Screens.save(message, "alert-message");
        // Done in the e-mail field finishes the message screen with its result.
        email.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(message.isFinishing());
        // Passes the finished screen's result back to the editor, which then shows the new e-mail
        // and message.
        AppSession.returnResult(editor, request, message);
        assertEquals("trader@example.com", ((EditText) editor.findViewById(R.id.alert_email)).getText().toString());
        assertEquals("AAPL is above 200", ((TextView) editor.findViewById(R.id.alert_message)).getText().toString());

        backAndSave(editor);
        // Saving is asynchronous; the alert is created at the server as Active.
        waitFor(() -> "Active".equals(m_session.m_server.m_fyiAlerts.alertStatus("demo1", "With a message")));
        FYIManager fyi = Client.instance().fyiManager();
        // The same price of contract 265598 fires this alert too.
        m_session.m_server.world().setPrice(265598, 301.0);
        String headline = "Alert With a message triggered";
        // Waits in the client's notification list for the notice whose headline names this alert,
        // then checks that its content is the typed message.
        waitFor(() -> fyi.m_notifications.stream().anyMatch(n -> headline.equals(n.headline())));
        assertEquals("AAPL is above 200", fyi.m_notifications.stream().filter(n -> headline.equals(n.headline())).findFirst().get().content());
    }

    /** An alert created in the editor reaches the server and the list; deactivate and delete act there. */
    @Test
    public void newAlertIsCreatedDeactivatedAndDeleted() throws Exception {
        AlertsListActivity list = openAlerts();
        View listRoot = list.getWindow().getDecorView();
        waitFor(() -> texts(listRoot).contains("AAPL above 300  Active"));
        AlertEditActivity editor = newAlert(list, "AAPL at 200", "AAPL");
        View root = editor.getWindow().getDecorView();
        // The editor shows the added condition as symbol@SMART >= 200.
        assertTrue(texts(root).toString(), texts(root).contains("AAPL@SMART >= 200"));
        backAndSave(editor);
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        waitFor(() -> "Active".equals(alerts.alertStatus("demo1", "AAPL at 200")));
        assertEquals("Active", alerts.alertStatus("demo1", "AAPL at 200"));
        waitFor(() -> texts(listRoot).contains("AAPL at 200  Active"));
        assertTrue(texts(listRoot).toString(), texts(listRoot).contains("AAPL at 200  Active"));

        Button activate = (Button) editor.findViewById(R.id.button_activate_deactivate);
        // The activate/deactivate button shows only once the alert exists at the server.
        waitFor(() -> activate.getVisibility() == View.VISIBLE);
        assertEquals("Deactivate", activate.getText().toString());
        Screens.save(editor, "alert-edit");
        // Deactivation reaches the server first; the button's label follows the reply.
        activate.performClick();
        waitFor(() -> "Inactive".equals(alerts.alertStatus("demo1", "AAPL at 200")));
        assertEquals("Inactive", alerts.alertStatus("demo1", "AAPL at 200"));
        waitFor(() -> "Activate".contentEquals(activate.getText()));
        assertEquals("Activate", activate.getText().toString());

        // Keeps the latest dialog, the earlier save prompt, so the wait below can tell when the
        // delete confirmation is showing.
        Dialog exit = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.button_delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishes after the deletion is confirmed; by then the server no longer has
        // the alert.
        waitFor(editor::isFinishing);
        assertEquals(null, alerts.alertStatus("demo1", "AAPL at 200"));
        assertTrue(editor.isFinishing());
        // The list drops the deleted line asynchronously.
        waitFor(() -> !texts(listRoot).contains("AAPL at 200  Inactive"));
        assertFalse(texts(listRoot).toString(), texts(listRoot).contains("AAPL at 200  Inactive"));
    }

    /** Adds a condition of the kind (the editor's type list: price, trade, time, margin, volume) in the condition editor. */
    private static void addCondition(AlertEditActivity editor, int kind, String symbol, String operator, String value) {
        editor.findViewById(R.id.alert_add_condition).performClick();
        Intent request = AppSession.nextStarted();
        ConditionEditActivity condition = AppSession.show(ConditionEditActivity.class, request);
        ((android.widget.Spinner) condition.findViewById(R.id.condition_type)).setSelection(kind);
        // Time conditions take no symbol, so callers pass null for them.
        if (symbol != null) {
            ((EditText) condition.findViewById(R.id.condition_symbol)).setText(symbol);
        }
        ((EditText) condition.findViewById(R.id.condition_operator)).setText(operator);
        ((EditText) condition.findViewById(R.id.condition_value)).setText(value);
        condition.findViewById(R.id.condition_ok).performClick();
        // Hands the condition screen's result to the editor, as newAlert does.
        shadowOf(editor).receiveResult(request, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
    }

    /** The editor's other kinds of condition: a volume condition fires when fills raise the contract's volume, a time condition when its time passes. */
    @Test
    public void volumeAndTimeConditionsFireAtTheServer() throws Exception {
        AlertsListActivity list = openAlerts();
        StubWorld world = m_session.m_server.world();
        // Sums the quantities of every execution on contract 272093, so the threshold sits 5 above
        // the current volume; for example, 10 already traded gives a condition of >= 15.
        double volume = world.executions().stream().filter(e -> e.m_conid == 272093).mapToDouble(e -> e.m_quantity).sum();
        AlertEditActivity editor = newAlert(list, "MSFT volume", null);
        addCondition(editor, 4, "MSFT", ">=", String.valueOf(volume + 5));
        backAndSave(editor);
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        waitFor(() -> "Active".equals(alerts.alertStatus("demo1", "MSFT volume")));
        // A 4-lot buy leaves the volume 1 short of the threshold. Checking without waiting shows
        // the server evaluates volume conditions while placing.
        world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 4, "MKT", null, "DAY"));
        assertEquals("Active", alerts.alertStatus("demo1", "MSFT volume"));
        // The next 1-lot order reaches the threshold exactly, and >= fires.
        world.place(new StubWorld.Order(world.nextId(), "DU1234567", 272093, 'B', 1, "MKT", null, "DAY"));
        assertEquals("Triggered", alerts.alertStatus("demo1", "MSFT volume"));

        // The time condition is written in GMT as yyyyMMdd-HH:mm:ss, 3 seconds ahead, so it is
        // Active when saved and Triggered once that time passes.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        AlertEditActivity timed = newAlert(list, "In a while", null);
        addCondition(timed, 2, null, ">=", format.format(new java.util.Date(System.currentTimeMillis() + 3000)));
        // The editor lists the condition as time >= followed by the value.
        assertTrue(texts(timed.getWindow().getDecorView()).toString(), texts(timed.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("time >= ")));
        backAndSave(timed);
        // Waits for the alert to exist before reading its status.
        waitFor(() -> alerts.alertStatus("demo1", "In a while") != null);
        assertEquals("Active", alerts.alertStatus("demo1", "In a while"));
        waitFor(() -> "Triggered".equals(alerts.alertStatus("demo1", "In a while")));
        assertEquals("Triggered", alerts.alertStatus("demo1", "In a while"));
    }

    /** A line of the list opens its alert, loaded from the server; Activate activates it there. */
    @Test
    public void listLineOpensTheAlertAndActivatesIt() throws Exception {
        AlertsListActivity list = openAlerts();
        View listRoot = list.getWindow().getDecorView();
        waitFor(() -> texts(listRoot).contains("MSFT below 100  Inactive"));
        // Each list line is itself clickable and opens its alert in the editor.
        withText(listRoot, "MSFT below 100  Inactive").performClick();
        AlertEditActivity editor = AppSession.show(AlertEditActivity.class, AppSession.nextStarted());
        EditText name = (EditText) editor.findViewById(R.id.alert_name);
        // The alert's fields are filled from the server's reply, so the name is awaited.
        waitFor(() -> "MSFT below 100".contentEquals(name.getText()));
        assertEquals("MSFT below 100", name.getText().toString());
        // A saved alert's name cannot be changed.
        assertFalse(name.isEnabled());
        Button activate = (Button) editor.findViewById(R.id.button_activate_deactivate);
        assertEquals("Activate", activate.getText().toString());
        activate.performClick();
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        waitFor(() -> "Active".equals(alerts.alertStatus("demo1", "MSFT below 100")));
        assertEquals("Active", alerts.alertStatus("demo1", "MSFT below 100"));
        // the screen hears the reply before the test ends
        waitFor(() -> "Deactivate".contentEquals(activate.getText()));
        assertEquals("Deactivate", activate.getText().toString());
    }

    /** An alert without a condition is refused before it is sent; one the server refuses shows why. */
    @Test
    public void alertWithoutConditionOrWithUnknownContractIsRefused() throws Exception {
        AlertsListActivity list = openAlerts();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("AAPL above 300  Active"));
        // An alert with no condition is caught in the app: a toast is shown, and nothing is sent
        // to the server.
        AlertEditActivity editor = newAlert(list, "No condition", null);
        backAndSave(editor);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Add at least one condition to the alert.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, m_session.m_server.m_fyiAlerts.alertStatus("demo1", "No condition"));

        AlertEditActivity unknown = newAlert(list, "Unknown", "XYZ");
        backAndSave(unknown);
        // XYZ matches no contract at the server. The server's error text comes back in the toast,
        // and no alert is stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed"));
        assertEquals("Failed to save the alert: Unknown contract XYZ@SMART.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, m_session.m_server.m_fyiAlerts.alertStatus("demo1", "Unknown"));
    }

    /** The invitation that the main screen shows, as dialog 55 of the screen. */
    private static MtaInvitingDialog invitation() {
        // Waits until the latest dialog is an invitation and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MtaInvitingDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MtaInvitingDialog) ShadowDialog.getLatestDialog();
    }

    /** The main screen invites to the trading assistant once; "Remind me later" offers it at the next start, "No thanks" not again. */
    @Test
    public void mainScreenInvitesToTheMtaUntilAnswered() throws Exception {
        MtaInvitingDialog first = invitation();
        assertTrue(texts(first.getWindow().getDecorView()).toString(), texts(first.getWindow().getDecorView())
                .contains(m_session.m_main.getString(R.string.MOBILE_TRADING_ASSISTANT_INVITE_MSG)));
        // Neutral is Remind me later: the dialog closes, and the invitation comes again at the
        // next start.
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !first.isShowing());
        assertFalse(first.isShowing());

        // Showing a new main screen with this intent counts as the next app start here.
        Intent start = new Intent(m_session.m_main, RootContainerActivity.class);
        AppSession.show(RootContainerActivity.class, start);
        MtaInvitingDialog again = invitation();
        // The invitation at the second start is a new dialog, not the first one shown again.
        assertTrue(again != first);
        // Negative is No thanks.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !again.isShowing());

        AppSession.show(RootContainerActivity.class, start);
        // After No thanks a new main screen opens no dialog, so the latest dialog is still the
        // closed one. mtaShown stays false because the assistant was never opened.
        assertTrue(ShadowDialog.getLatestDialog() == again);
        assertFalse(again.isShowing());
        assertFalse(cylerel.shared.persistent.Config.INSTANCE.mtaShown());
    }

    /** "Try it" opens the assistant. */
    private MtaActivity tryMta() {
        // Positive is Try it, which records mtaShown before starting the assistant.
        invitation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cylerel.shared.persistent.Config.INSTANCE.mtaShown());
        assertTrue(cylerel.shared.persistent.Config.INSTANCE.mtaShown());
        return AppSession.show(MtaActivity.class, AppSession.nextStarted());
    }

    /** "Try it" opens the assistant on the server's MTA alert; trades switched off are saved there on back, and the screen closes. */
    @Test
    public void mtaShowsTheServersAlertAndSavesAChangeOnBack() throws Exception {
        MtaActivity mta = tryMta();
        View root = mta.getWindow().getDecorView();
        // The assistant fills its screen from the server's alert, with a contract and the user's
        // e-mail.
        waitFor(() -> texts(root).contains("AAPL"));
        assertTrue(texts(root).toString(), texts(root).contains("demo1@example.com"));
        SwitchCompat trades = mta.findViewById(R.id.mta_trades);
        assertTrue(trades.isChecked());
        Screens.save(mta, "mta");

        // Switching trades off changes only the screen. Back sends it, and the server keeps only
        // the price condition.
        trades.performClick();
        mta.onBackPressed();
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        waitFor(() -> !alerts.mtaConditions("demo1").contains("trade"));
        assertEquals(List.of("price 265598@NASDAQ"), alerts.mtaConditions("demo1"));
        // The screen finishes once the save has been sent.
        waitFor(mta::isFinishing);
        assertTrue(mta.isFinishing());
    }

    /**
     * With the contracts switched off, "Add contract" picks a contract in the search: its row shows its symbol, the
     * contracts are on again after the screen resumes, a future gets the rollover note (dialog 72); back saves them.
     */
    @Test
    public void mtaAddsAContractAndWarnsOfAFuturesRollover() throws Exception {
        MtaActivity mta = tryMta();
        waitFor(() -> texts(mta.getWindow().getDecorView()).contains("AAPL"));
        SwitchCompat contracts = mta.findViewById(R.id.mta_contracts);
        // Contracts are switched off first, to show that adding one switches them back on.
        contracts.performClick();
        assertFalse(contracts.isChecked());
        mta.findViewById(R.id.mta_add_contract).performClick();
        Intent request = AppSession.nextStarted();
        QueryContractActivity search = AppSession.show(QueryContractActivity.class, request);
        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("ES");
        RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
        waitFor(() -> texts(results).contains("ES  E-MINI S&P 500 MAR27"));
        // Picks the first type-ahead result. The search finishes with a result and starts nothing
        // else.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        assertEquals(null, AppSession.nextStarted());
        // Passes the search's result to the assistant, whose list then shows ES.
        AppSession.returnResult(mta, request, search);
        assertTrue(texts(mta.findViewById(R.id.mta_contract_list)).toString(), texts(mta.findViewById(R.id.mta_contract_list)).contains("ES"));
        assertTrue(contracts.isChecked());

        // A future brings up the rollover note asynchronously, after the contract is added.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mta.getString(R.string.MTA_FUTURE_ROLLOVER)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        mta.onBackPressed();
        FyiAlertsService alerts = m_session.m_server.m_fyiAlerts;
        // FUTURE_CONID is the service's id for the future that the search offers.
        String future = "price " + FyiAlertsService.FUTURE_CONID + "@CME";
        waitFor(() -> alerts.mtaConditions("demo1").contains(future));
        // The saved conditions keep trade and the earlier price condition, and add the future's,
        // in this order.
        assertEquals(List.of("trade", "price 265598@NASDAQ", future), alerts.mtaConditions("demo1"));
    }

    /** Impact: the notifications' configure icon opens the Impact FYI settings; a type switched off is saved on back. */
    @Test
    public void impactFyiSettingsSaveOnBack() throws Exception {
        inImpactBuild(() -> {
            // The body builds its own session under the Impact flavour.
            m_session = new AppSession();
            ImpactFyiSettingsActivity settings = openImpactSettings();
            View root = settings.getWindow().getDecorView();
            waitFor(() -> texts(root).contains("Trade push"));
            assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Trade push", "Large moves")));
            Screens.save(settings, "impact-fyi-settings");
            SwitchCompat tradePush = ((ViewGroup) withText(root, "Trade push").getParent()).findViewById(R.id.on_off);
            tradePush.performClick();
            // Here the save is made with the toolbar's navigation button rather than the system
            // back.
            settings.getTwsToolbar().getNavigationView().performClick();
            waitFor(() -> !m_session.m_server.m_fyiAlerts.enabled("demo1", "TP"));
            assertFalse(m_session.m_server.m_fyiAlerts.enabled("demo1", "TP"));
        });
    }

    /** Impact: in a read-only session the FYI settings close and ask for the full-access login, to open again read-write. */
    @Test
    public void impactFyiSettingsOfAReadOnlySessionAskForTheFullLogin() throws Exception {
        inImpactBuild(() -> {
            m_session = AppSession.standIns();
            // Clearing the saved second-factor choice makes the login ask which device to use.
            cylerel.shared.persistent.Config.INSTANCE.userLastSecondFactorMap(null);
            AppSession.logIn("demo3", "demo789");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectAuthDialog);
            ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.select_2nd_auth_list);
            // its last row: Enter read-only
            devices.performItemClick(devices.getAdapter().getView(2, null, devices), 2, 2);
            // Choosing read-only completes the login as a read-only paid user.
            waitFor(() -> Client.instance().isLoginDone());
            assertTrue(Client.instance().isReadOnlyPaidUser());
            // the main screen
            assertTrue(AppSession.nextStarted() != null);
            ImpactFyiSettingsActivity settings = openImpactSettings();
            // In a read-only session the settings finish as soon as they open.
            assertTrue(settings.isFinishing());
            Intent[] next = new Intent[1];
            // The full-access login screen is started asynchronously after the settings close.
            waitFor(() -> (next[0] = AppSession.nextStarted()) != null);
            assertEquals(ImpactFullAccessLoginActivity.class.getName(), next[0].getComponent().getClassName());
        });
    }

    /** A test body that may throw. */
    private interface Body {
        /**
         * Lets lambdas that throw checked exceptions be passed to inImpactBuild.
         */
        void run() throws Exception;
    }

    /** Runs the body in an Impact build (cylerel.flavour=impact); the body starts its own session. */
    private void inImpactBuild(Body body) throws Exception {
        // The default session is closed before the property changes. The body must assign
        // m_session so stopServer closes the new session.
        m_session.close();
        String flavour = System.getProperty("cylerel.flavour");
        System.setProperty("cylerel.flavour", "impact");
        try {
            body.run();
        } finally {
            // Puts back the previous value, or clears it if there was none, even when the body
            // throws.
            if (flavour == null) {
                System.clearProperty("cylerel.flavour");
            } else {
                System.setProperty("cylerel.flavour", flavour);
            }
        }
    }

    /** The Impact notifications, as the bell opens them, and their configure icon: the Impact FYI settings. */
    private static ImpactFyiSettingsActivity openImpactSettings() {
        // Builds the bell's intent with the FYI screen class that the factory gives in this build,
        // and shows the Impact notifications with it.
        Intent bell = new Intent(RuntimeEnvironment.getApplication(), SharedFactory.getClassProvider().getFyiActivity());
        ImpactNotificationActivity notifications = AppSession.show(ImpactNotificationActivity.class, bell);
        notifications.getTwsToolbar().findViewWithTag("fyi_configure").performClick();
        return AppSession.show(ImpactFyiSettingsActivity.class, AppSession.nextStarted());
    }

    /** The notifications opened after the session ended (a notice tapped in the system's list) ask to log in and close. */
    @Test
    public void notificationsWithoutASessionAskToLogIn() throws Exception {
        m_session.close();
        m_session = AppSession.standIns();
        Intent tap = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NotificationActivity.class);
        // Marks the intent as opened from a pushed notice, the way the system's list opens it.
        tap.putExtra("pushFyiAction", "open");
        NotificationActivity screen = AppSession.show(NotificationActivity.class, tap);
        // Without a logged-in session the screen shows the log-in toast and finishes at once.
        assertEquals(screen.getString(R.string.PLEASE_LOGIN_FOR_ACCESS_FYI_NOTIFICATIONS), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Back on a changed alert asks first: Cancel stays in the editor, Discard leaves it with nothing sent. */
    @Test
    public void exitDialogCancelStaysAndDiscardSendsNothing() throws Exception {
        AlertsListActivity list = openAlerts();
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("AAPL above 300  Active"));
        AlertEditActivity editor = newAlert(list, "Not kept", "AAPL");
        editor.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).toString(),
                texts(exit.getWindow().getDecorView()).contains(editor.getString(R.string.ALERT_EDIT_EXIT_MESSAGE)));
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        assertEquals(null, m_session.m_server.m_fyiAlerts.alertStatus("demo1", "Not kept"));
    }

    /** The assistant with its trades section on and an e-mail that is none refuses to save on back (dialog 108) and stays. */
    @Test
    public void mtaWithAnInvalidEmailAsksForOneOnBack() throws Exception {
        MtaActivity mta = tryMta();
        EditText email = mta.findViewById(R.id.mta_email);
        waitFor(() -> "demo1@example.com".contentEquals(email.getText()));
        assertEquals("demo1@example.com", email.getText().toString());
        email.setText("demo1 at example");
        mta.onBackPressed();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        mta.getString(R.string.PLEASE_ENTER_EMAIL_TO_RECEIVE_NOTIFICATIONS)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(mta.isFinishing());
        assertEquals(List.of("trade", "price 265598@NASDAQ"), m_session.m_server.m_fyiAlerts.mtaConditions("demo1"));
    }

    /**
     * More notices than the first request brings: the list ends in Load more, which brings the older ones from the
     * server, also after a new notice came in the meantime.
     */
    @Test
    public void loadMoreBringsTheOlderNotices() throws Exception {
        m_session.close();
        m_session = AppSession.standIns();
        // Adds 60 older notices for demo1 before logging in, so the first request cannot bring
        // them all.
        m_session.m_server.m_fyiAlerts.addPastNotices("demo1", 60);
        AppSession.logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(RootContainerActivity.class, AppSession.nextStarted());
        m_session.m_main.getTwsToolbar().getNotificationView().performClick();
        NotificationActivity screen = AppSession.show(NotificationActivity.class, AppSession.nextStarted());
        android.widget.ListView notices = (android.widget.ListView) listView(screen.getWindow().getDecorView());
        // the first request brings 50 notices: the 3 newest and 47 past ones, then the Load more row
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 51);
        assertEquals(51, notices.getAdapter().getCount());
        // an alert fires: its notice is pushed to the list
        m_session.m_server.world().setPrice(265598, 301.0);
        // The fired alert's notice is added to the list, making 52 rows.
        waitFor(() -> notices.getAdapter().getCount() == 52);
        // Selecting the last row scrolls Load more into the laid-out views.
        notices.setSelection(51);
        waitFor(() -> withText(notices, screen.getString(R.string.LOAD_MORE)) != null);
        // Past notice 47 is the oldest one the first request brought.
        assertTrue(texts(notices).toString(), texts(notices).contains("Past notice 47"));
        withText(notices, screen.getString(R.string.LOAD_MORE)).performClick();
        // the next 13 (of 20 asked), and no more to load
        waitFor(() -> notices.getAdapter().getCount() == 64);
        assertEquals(64, notices.getAdapter().getCount());
        notices.setSelection(63);
        waitFor(() -> texts(notices).contains("Past notice 60"));
        assertTrue(texts(notices).toString(), texts(notices).contains("Past notice 60"));
    }

    private static View listView(View view) {
        // Depth-first search for the first ListView that is shown. A hidden list is skipped so it
        // cannot be picked over the visible one.
        if (view instanceof android.widget.ListView && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = listView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown ListView exists under the view.
        return null;
    }

    private static TextView withText(View view, String text) {
        // Depth-first search for a TextView whose text equals this text exactly. contentEquals
        // also matches styled text.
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
        // Null when nothing matches. Callers poll on this null while a screen loads.
        return null;
    }
}
