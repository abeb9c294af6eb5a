/*
 * Drives the fourth contract details screen end to end under Robolectric. Each test logs demo1 in
 * through AppSession with the contract_details_4 features, reaches a page from a search, a link or
 * a hand-built intent, and pumps the main looper with waitFor until the expected texts appear.
 * Started activities are taken one by one from the application's queue with nextStarted, and only
 * those a test passes to AppSession.show are created; results and new intents are delivered by
 * hand. Tests that need other features or server state close the session opened in @Before and
 * open their own. The flavour system property is put back after each test, because searchAndTap
 * may change it.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import amc.persistent.QuotePersistentItem;

import com.google.android.material.tabs.TabLayout;

import contract.ConidEx;

import control.AllowedFeatures;
import control.Side;

import cylerel.activity.columnchooser.WebAppColumnsChooserActivity;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.activity.contractdetails4.ContractDetails4TabEditActivity;
import cylerel.activity.contractdetails4.ContractDetails4WebSectionEditActivity;
import cylerel.activity.contractdetails4.ContractDetailsActivity4;
import cylerel.activity.exercise.OptionExerciseActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.shared.web.RestWebAppDataHolder;
import cylerel.activity.orders.ExitStrategyActivity;
import cylerel.activity.main.RootContainerActivity;
import cylerel.activity.selectcontract.QueryContractActivity;
import cylerel.global.contractdetails3.GTContractDetailsFragment;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.recurringinvestment.RecurringInvData;
import cylerel.shared.recurringinvestment.RecurringInvestmentManager;
import cylerel.impact.contractdetails3.ContractDetailsActivity3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.MarketDataService;
import stubs.StubWorld;

/**
 * The fourth contract details screen, which a user whose session allows contract details 4 (and
 * has it on) gets from a search result: its pager shows the contract's page with the stand-in's
 * prices (target/screens/contract-details-4.png), and a bond's page adds its sections
 * (target/screens/contract-details-4-bond.png), a stock listed on the ASX its ASX product
 * information; a portfolio row's contract (by its conidExchange) shows too. The market data panel
 * shows the stand-in's fields (target/screens/contract-details-4-mkt-data.png) and the columns the
 * column chooser picks; an option's panel shows its underlying, a crypto's page its clarification
 * banner. A Global Trader build shows the contract's page without its footer of order buttons.
 * The title's three dots open the page's overflow sheet (target/screens/contract-details-4-menu.png):
 * its close-position item opens the ticket that closes demo1's AAPL position at the stand-in, the
 * swap item puts Buy before Sell, and the revert item goes back to the legacy screen for good.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class ContractDetails4Test {
    /**
     * JUnit builds a new instance for each test, so this holds the flavour as it was before the
     * test; logOut restores it after searchAndTap may have changed it.
     */
    private final String m_flavour = System.getProperty(AllowedFeatures.FLAVOUR_PROPERTY);
    private AppSession m_session;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each test starts on the main screen with a fresh server stub
        // and a logged-in demo1.
        m_session = logInWithContractDetails4();
    }

    /** Logs demo1 in to the main screen, allowed contract details 4 (and with it on). */
    static AppSession logInWithContractDetails4() throws Exception {
        // The features string lists comma-separated codes that the server world allows demo1,
        // overriding the user's own, so the app routes contract details to
        // ContractDetailsActivity4.
        return new AppSession("demo1", "demo123", "contract_details_4,contract_details_4_on");
    }

    @After
    public void logOut() throws Exception {
        // The flavour goes back first so that the next test's session starts in the flavour it had
        // before; a null earlier value means the property was unset and must be cleared rather
        // than set.
        if (m_flavour == null) {
            System.clearProperty(AllowedFeatures.FLAVOUR_PROPERTY);
        } else {
            System.setProperty(AllowedFeatures.FLAVOUR_PROPERTY, m_flavour);
        }
        // Closing leaves every shown screen, logs out and shuts both server stubs, so the next
        // test's looper wakes none of this test's dialogs.
        m_session.close();
    }

    /**
     * Searches for the text and taps the first result (which starts so), in the build flavour
     * given (null: the standard one); gives the intent that the tap started.
     */
    private Intent searchAndTap(String text, String result, String flavour) {
        // The link starts the contract search screen; nextStarted takes its intent off the queue,
        // and show creates it and makes waitFor draw it from then on.
        AppSession.openLink(m_session.m_main, "tws://csrch");
        QueryContractActivity search = AppSession.show(QueryContractActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText(text);
        View results = search.findViewById(R.id.type_ahead_result_list);
        // Results appear only as the main looper runs, so this polls until a visible row's text
        // starts with the expected prefix; waitFor returns silently after 30 s, and the later
        // steps fail instead.
        waitFor(() -> texts(results).stream().anyMatch(t -> t.startsWith(result)));
        // The flavour is set only after the results are listed and just before the tap, so the
        // search itself runs in the standard flavour; globalTraderPageHasNoFooter shows the tap
        // then targeting ContractDetailsActivity3.
        if (flavour != null) {
            System.setProperty(AllowedFeatures.FLAVOUR_PROPERTY, flavour);
        }
        ((RecyclerView) results).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The page is not created here; the caller checks which activity the intent names before
        // showing it.
        return nextStarted();
    }

    private ContractDetailsActivity4 search(String text, String result) {
        Intent details = searchAndTap(text, result, null);
        // With contract details 4 allowed and on, the standard flavour must route the tap to the
        // fourth screen; any other class fails here before show.
        assertEquals(ContractDetailsActivity4.class.getName(), details.getComponent().getClassName());
        return AppSession.show(ContractDetailsActivity4.class, details);
    }

    @Test
    public void stockPageShowsLivePrices() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        // The price panel is inflated only once the page has loaded its contract, so its absence
        // is checked before reading its texts.
        waitFor(() -> details.findViewById(R.id.pricePanel) != null && texts(details.findViewById(R.id.pricePanel)).contains("190.00"));
        View panel = details.findViewById(R.id.pricePanel);
        // The stub quotes last 190.00, bid 189.95, ask 190.05 and change +1.50; the message prints
        // all texts when one is missing.
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("190.00", "189.95", "190.05", "+1.50")));
        Screens.save(details, "contract-details-4");

        // 265598 is the conid of the AAPL page shown (the Transaction History intent below carries
        // 265598@NASDAQ); the world pushes the new price to subscribers.
        m_session.m_server.world().setPrice(265598, 191.00);
        // The same panel view is polled, so the update must land in place rather than in a rebuilt
        // panel.
        waitFor(() -> texts(panel).contains("191.00"));
        // The stub keeps bid and ask 0.05 either side of last: 191.00 gives 190.95 and 191.05.
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("191.00", "190.95", "191.05")));
        details.findViewById(R.id.buy_button).performClick();
        // The order side travels as a char extra; ' ' is returned when it is absent, which fails
        // the comparison with 'B'.
        assertEquals('B', nextStarted().getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
    }

    @Test
    public void bondPageShowsItsSections() throws Exception {
        ContractDetailsActivity4 details = search("ibm", "IBM 4 1/2");
        // The sections list fills in after the price panel; waiting on one date makes the
        // remaining sections likely present for the single check below.
        waitFor(() -> details.findViewById(R.id.sections) != null && texts(details.findViewById(R.id.sections)).contains("11/15/2028"));
        View sections = details.findViewById(R.id.sections);
        assertTrue(texts(sections).toString(), texts(sections).containsAll(Arrays.asList("IBM CORP", "4.500", "02/15/2029", "A3 / A-", "Next option date")));
        // The bond is shown as not available for trading, so the not_available_for_trading view
        // must be visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.not_available_for_trading).getVisibility());
        Screens.save(details, "contract-details-4-bond");
    }

    @Test
    public void asxStockPageShowsItsProductInformation() throws Exception {
        ContractDetailsActivity4 details = search("bhp", "BHP");
        // The sector value "Materials" is one of the last ASX rows to arrive, so the wait is keyed
        // on it.
        waitFor(() -> details.findViewById(R.id.sections) != null && texts(details.findViewById(R.id.sections)).contains("Materials"));
        View sections = details.findViewById(R.id.sections);
        assertTrue(texts(sections).toString(), texts(sections).containsAll(Arrays.asList("ASX product information",
                "Product type", "Ordinary fully paid shares", "Sector", "ISIN", "AU000000BHP4")));
        // Checked without its own wait, so the price must already be shown by the time the ASX
        // sections are.
        assertTrue(texts(details.findViewById(R.id.pricePanel)).contains("45.12"));
    }

    @Test
    public void marketDataPanelShowsTheChosenColumns() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        waitFor(() -> details.findViewById(R.id.market_data_list) != null && texts(details.findViewById(R.id.market_data_list)).contains("188.50"));
        View panel = details.findViewById(R.id.market_data_list);
        // These are the default columns of the panel; Bid size is not among them, which the
        // chooser steps below change.
        assertTrue(texts(panel).toString(), texts(panel).containsAll(Arrays.asList("High", "Low", "Close", "Volume", "52 week high")));
        assertFalse(texts(panel).contains("Bid size"));
        // A stock has no clarification banner, unlike the crypto in cryptoShowsItsClarification.
        assertEquals(View.GONE, details.findViewById(R.id.cd_contract_clarification_container).getVisibility());
        Screens.save(details, "contract-details-4-mkt-data");

        // the add cell (the last) opens the column chooser; the chosen column joins the panel
        RecyclerView grid = (RecyclerView) panel;
        // The grid's last item is the add cell that opens the chooser; it is scrolled into view so
        // its view holder exists before it is tapped.
        int addCell = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(addCell);
        waitFor(() -> grid.findViewHolderForAdapterPosition(addCell) != null);
        grid.findViewHolderForAdapterPosition(addCell).itemView.performClick();
        Intent request = nextStarted();
        WebAppColumnsChooserActivity chooser = AppSession.show(WebAppColumnsChooserActivity.class, request);
        LinearLayout columns = chooser.findViewById(R.id.columns);
        for (int i = 0; i < columns.getChildCount(); i++) {
            CheckBox box = (CheckBox) columns.getChildAt(i);
            // Flips only Bid size and Close: isChecked != true toggles those two, and isChecked !=
            // false keeps every other box as it was, so Bid size goes from unticked to ticked and
            // Close from ticked to unticked.
            box.setChecked(box.isChecked() != (box.getText().equals("Bid size") || box.getText().equals("Close")));
        }
        chooser.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser's result is handed to the page by hand with no data intent, so the page must
        // pick up the new columns without reading any extras from the result.
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> texts(panel).contains("Bid size"));
        assertFalse(texts(panel).toString(), texts(panel).contains("Close"));

        // the chooser opens again on the columns now shown
        int again = grid.getAdapter().getItemCount() - 1;
        grid.scrollToPosition(again);
        waitFor(() -> grid.findViewHolderForAdapterPosition(again) != null);
        grid.findViewHolderForAdapterPosition(again).itemView.performClick();
        LinearLayout shown = AppSession.show(WebAppColumnsChooserActivity.class, nextStarted()).findViewById(R.id.columns);
        for (int i = 0; i < shown.getChildCount(); i++) {
            CheckBox box = (CheckBox) shown.getChildAt(i);
            if (box.getText().equals("Bid size") || box.getText().equals("Close")) {
                // Only the two flipped columns are checked: Bid size must now be ticked and Close
                // unticked.
                assertEquals(box.getText().toString(), box.getText().equals("Bid size"), box.isChecked());
            }
        }
    }

    @Test
    public void optionPanelShowsItsUnderlying() throws Exception {
        // as the app opens a quote item of a known type (the underlying panel's own tap does so)
        QuotePersistentItem option = new QuotePersistentItem(new ConidEx("500002@SMART"));
        option.secType("OPT");
        // The target class comes from the class provider, as the app's own taps get it, although
        // show below creates ContractDetailsActivity4 directly.
        Intent intent = new Intent(m_session.m_main, SharedFactory.getClassProvider().getContractDetailsActivity())
                .putExtra("cylerel.contractdetails.data", new ContractSelectedParcelable(option));
        ContractDetailsActivity4 details = AppSession.show(ContractDetailsActivity4.class, intent);
        // The underlying tabs appear only for an option once its data has loaded, so both their
        // existence and their visibility are awaited.
        waitFor(() -> details.findViewById(R.id.under_lying_tab_layout) != null
                && details.findViewById(R.id.under_lying_tab_layout).getVisibility() == View.VISIBLE);
        TabLayout tabs = details.findViewById(R.id.under_lying_tab_layout);
        assertEquals("Option", tabs.getTabAt(0).getText().toString());
        // Tab 0 is the option itself; tab 1 switches the panel to the underlying's prices.
        tabs.selectTab(tabs.getTabAt(1));
        View underlying = details.findViewById(R.id.under_lying_container);
        waitFor(() -> texts(underlying).contains("190.00"));
        // While the underlying tab is selected, the market data grid is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.market_data_list).getVisibility());
        // The underlying quotes the same values as the AAPL page: change +1.50, bid 189.95, ask
        // 190.05.
        assertTrue(texts(underlying).toString(), texts(underlying).containsAll(Arrays.asList("+1.50", "189.95", "190.05")));

        // a tap on the underlying's prices opens the underlying's contract details
        details.findViewById(R.id.under_lying_contract_sub_price_panel).performClick();
        // A one-element array lets the lambda keep the intent, since each nextStarted call takes
        // the intent off the queue and a second call would return null.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = nextStarted()) != null);
        assertEquals(ContractDetailsActivity4.class.getName(), opened[0].getComponent().getClassName());
        ContractSelectedParcelable contract = opened[0].getParcelableExtra("cylerel.contractdetails.data");
        // The underlying's contract details must open on AAPL's conid 265598.
        assertEquals(265598, contract.conidExchObj().conid());
    }

    @Test
    public void cryptoShowsItsClarification() throws Exception {
        ContractDetailsActivity4 details = search("btc", "BTC");
        // The banner stays GONE for a stock, so visibility is what shows the crypto case took
        // effect.
        waitFor(() -> details.findViewById(R.id.cd_contract_clarification_container) != null
                && details.findViewById(R.id.cd_contract_clarification_container).getVisibility() == View.VISIBLE);
        assertTrue(texts(details.findViewById(R.id.sections)).contains("Contract clarification"));
    }

    @Test
    public void pageOfAPortfolioRowShowsItsContract() throws Exception {
        // as a portfolio row's Contract Details button starts it: the contract by its conidExchange only
        Intent intent = new Intent(m_session.m_main, SharedFactory.getClassProvider().getContractDetailsActivity())
                .putExtra("cylerel.activity.conidExchange", "272093@NASDAQ");
        // No contract data extra is passed, only the conidExchange string, so the page must look
        // the contract up itself before showing its price.
        ContractDetailsActivity4 details = AppSession.show(ContractDetailsActivity4.class, intent);
        waitFor(() -> details.findViewById(R.id.pricePanel) != null && texts(details.findViewById(R.id.pricePanel)).contains("410.00"));
        assertTrue(texts(details.findViewById(R.id.pricePanel)).toString(),
                texts(details.findViewById(R.id.pricePanel)).contains("MSFT · MICROSOFT CORP"));
    }

    @Test
    public void globalTraderPageHasNoFooter() throws Exception {
        // GLOBAL_TRADER is set just before the tap, so the search runs in the standard flavour and
        // only the tapped result opens in the Global Trader build.
        Intent details = searchAndTap("apple", "AAPL  APPLE INC", AllowedFeatures.GLOBAL_TRADER);
        assertEquals(ContractDetailsActivity3.class.getName(), details.getComponent().getClassName());
        ContractDetailsActivity3 page = AppSession.show(ContractDetailsActivity3.class, details);
        // The Global Trader build uses the third screen with its own fragment in
        // fragment_container rather than the fourth screen.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GTContractDetailsFragment);
        waitFor(() -> texts(page.findViewById(R.id.pricePanel)).contains("190.00"));
        // buttons_panel holds the Buy and Sell buttons; in this build it must be GONE.
        assertEquals(View.GONE, page.findViewById(R.id.buttons_panel).getVisibility());
    }

    /** Once the page shows the price, opens its overflow sheet from the title's three dots; the sheet's row of the text. */
    private TextView menuItem(ContractDetailsActivity4 details, String price, String text) {
        // Tapping the three dots before the page has loaded its price may open no sheet, so the
        // price doubles as a loaded signal.
        waitFor(() -> details.findViewById(R.id.pricePanel) != null && texts(details.findViewById(R.id.pricePanel)).contains(price));
        details.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        // The overflow sheet is the newest dialog, so its window's decor view is the root searched
        // for rows.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(sheet).contains(text));
        // waitFor does not fail on timeout; this assert reports the sheet's texts when the row
        // never appeared.
        assertTrue(texts(sheet).toString(), texts(sheet).contains(text));
        // find matches the whole text exactly, so items whose labels span two lines must be passed
        // with their newline.
        return find((ViewGroup) sheet, text);
    }

    /**
     * Walks the tree depth first in child order and returns the first TextView whose whole text
     * equals the given one; unlike texts, it ignores visibility; null when nothing matches.
     */
    private static TextView find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching TextView is taken as is; a group is searched recursively; any other view
            // yields null and the loop moves on.
            TextView found = child instanceof TextView && ((TextView) child).getText().toString().equals(text) ? (TextView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void overflowSheetShowsThePositionsTradesAndClosesItAtTheStandIn() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        // demo1's account holds 100 AAPL long at the server stub, so the close item names the
        // position's side and size.
        TextView close = menuItem(details, "190.00", "Close position (long 100)");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(sheet).toString(), texts(sheet).containsAll(Arrays.asList("Transaction History", "Rearrange tabs",
                "Customize metrics", "Swap buy/sell buttons", "Revert to legacy contract details")));
        // The sheet is saved as an image only once it has been laid out with a nonzero size.
        waitFor(() -> sheet.getWidth() > 0 && sheet.getHeight() > 0);
        Screens.save(sheet, "contract-details-4-menu");
        // the position's trades: the Trades page of AAPL alone
        find((ViewGroup) sheet, "Transaction History").performClick();
        Intent trades = nextStarted();
        assertEquals(OrdersTradesActivity.class.getName(), trades.getComponent().getClassName());
        // Transaction History opens orders and trades on the Trades tab, filtered to the contract
        // by its conidExchange.
        assertEquals("TRADES", trades.getStringExtra("cylerel.activity.orderstrades.destination.tab"));
        assertEquals("265598@NASDAQ", trades.getStringExtra("cylerel.activity.conidExchange"));

        // Reuses the close row found before Transaction History was tapped; no new sheet is opened
        // here.
        close.performClick();

        Intent order = nextStarted();
        // Closing a long position sells: side 'S' with the close flag set.
        assertEquals('S', order.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        assertTrue(order.getBooleanExtra("cylerel.act.contractdetails.orderClose", false));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> ticketType = (Class<? extends Activity>) SharedFactory.getClassProvider().getOrderEditActivity();
        Activity ticket = AppSession.show(ticketType, order);
        EditText quantity = ticket.findViewById(R.id.qty_editor);
        // The ticket fills in asynchronously; the quantity must have become the full position of
        // 100 before transmitting.
        waitFor(() -> ticket.findViewById(R.id.oe_scroll).getVisibility() == View.VISIBLE && "100".equals(quantity.getText().toString()));
        // The order is transmitted by swiping the transmit slider, as a user would.
        OrderTicketTest.swipe(ticket.findViewById(R.id.SliderTransmit));
        StubWorld world = m_session.m_server.world();
        // The position is keyed by conid under account DU1234567; it is gone once the server stub
        // has filled the closing order.
        waitFor(() -> world.positions("DU1234567").get(265598) == null);
        assertEquals(null, world.positions("DU1234567").get(265598));
    }

    @Test
    public void overflowSheetSwapsTheBuyAndSellButtons() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        ViewGroup buttons = details.findViewById(R.id.buttons_panel);
        // By default Sell sits before Buy in the buttons panel.
        assertTrue(buttons.indexOfChild(details.findViewById(R.id.sell_button)) < buttons.indexOfChild(details.findViewById(R.id.buy_button)));
        menuItem(details, "190.00", "Swap buy/sell buttons").performClick();
        // The swap may reorder the children after the click returns, so the order is awaited
        // before it is asserted.
        waitFor(() -> buttons.indexOfChild(details.findViewById(R.id.buy_button)) < buttons.indexOfChild(details.findViewById(R.id.sell_button)));
        assertTrue(buttons.indexOfChild(details.findViewById(R.id.buy_button)) < buttons.indexOfChild(details.findViewById(R.id.sell_button)));
    }

    @Test
    public void overflowSheetRevertsToTheLegacyScreen() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        menuItem(details, "190.00", "Revert to legacy contract details").performClick();
        // Reverting starts the legacy second screen and finishes this one.
        assertEquals(ContractDetailsActivity2.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(details.isFinishing());
        // from now on contract details open in the legacy screen
        assertEquals(ContractDetailsActivity2.class, SharedFactory.getClassProvider().getContractDetailsActivity());
    }

    /** The sheet's legacy option chain switch: option chain links open the legacy chain from then on. */
    @Test
    public void overflowSheetSwitchesToTheLegacyOptionChain() throws Exception {
        // The session from @Before lacks option_exercise, so it is closed (logging out and
        // shutting its servers) before a session with that feature opens.
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "contract_details_4,contract_details_4_on,option_exercise");
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        menuItem(details, "190.00", "Legacy option chain").performClick();
        // The choice is saved in the app config, possibly after the click returns, so the test
        // waits for it before using the link.
        waitFor(cylerel.shared.persistent.Config.INSTANCE::showLegacyOptionChains);
        // With the legacy choice saved, the option chain link must open OptionChainActivity rather
        // than the newer chain.
        AppSession.openLink(details, "tws://och?conid=265598");
        Intent[] chain = new Intent[1];
        // Links are handled through the looper, so the started intent is polled for and captured
        // on its first non-null read.
        waitFor(() -> (chain[0] = nextStarted()) != null);
        assertEquals(cylerel.activity.combo.OptionChainActivity.class.getName(), chain[0].getComponent().getClassName());
    }

    @Test
    public void overflowSheetOpensTheExitStrategyAndTheExerciseOfAHeldOption() throws Exception {
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "contract_details_4,contract_details_4_on,option_exercise");
        // Seeds a holding of 2 of the stub option at 11.50 before the page opens, so the sheet
        // offers the held option's exit strategy and exercise.
        m_session.m_server.world().seedPosition("DU1234567", MarketDataService.OPTION_CONID, 2, 11.50);
        QuotePersistentItem option = new QuotePersistentItem(new ConidEx("500002@SMART"));
        option.secType("OPT");
        ContractDetailsActivity4 details = AppSession.show(ContractDetailsActivity4.class,
                new Intent(m_session.m_main, ContractDetailsActivity4.class).putExtra("cylerel.contractdetails.data", new ContractSelectedParcelable(option)));
        // 12.20 is the option's price at the server stub, awaited before the sheet opens.
        menuItem(details, "12.20", "Exit strategy").performClick();
        // The exit strategy is started for a result, so it is read from the activity's for-result
        // queue, which keeps the request needed by returnResult below.
        org.robolectric.shadows.ShadowActivity.IntentForResult exit = org.robolectric.Shadows.shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ExitStrategyActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(Side.BUY_SIDE.code(), exit.intent.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        // its profit taker comes back to contract details, which opens the ticket with it
        Activity tool = AppSession.show(ExitStrategyActivity.class, exit.intent);
        PostTradeTest.enter(tool, R.id.exit_strategy_profit_taker, "15");
        tool.findViewById(R.id.exit_strategy_done).performClick();
        // Pauses the page, delivers the tool's result code and intent, and resumes it, as the
        // framework does when a started activity finishes.
        AppSession.returnResult(details, exit.intent, tool);
        Intent ticket = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getOrderEditActivity().getName(), ticket.getComponent().getClassName());
        // The profit taker of 15 entered in the tool reaches the order ticket's extras unchanged;
        // the delta 0 asks for an exact match.
        assertEquals(15, ticket.getDoubleExtra("cylerel.activity.exit.strategy.profit.taker.price", 0), 0);

        // No new tap on the three dots: the latest dialog is searched again for the exercise row.
        find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exercise or roll").performClick();
        Intent exercise = nextStarted();
        assertEquals(OptionExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        RestWebAppDataHolder data = exercise.getParcelableExtra("cylerel.activity.webapp.url.data");
        // The web app data holds the option's conidExchange string as the page was opened with.
        assertEquals("500002@SMART", data.conidExStr());
        OptionExerciseActivity page = AppSession.show(OptionExerciseActivity.class, exercise);
        String url = WebAppsTest.loadedUrl(page.getWindow().getDecorView());
        // The URL escapes the @ of 500002@SMART as %40 and carries more query parameters after the
        // conidex one.
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/option_exercise?conidex=500002%40SMART&"));
        // Fetches the loaded URL from the HTTP stub to check that the page describes the held
        // option.
        assertTrue(url, WebAppsTest.fetch(url).contains("<p>AAPL Jan27 200 C "));
        Screens.save(page, "option-exercise");
    }

    @Test
    public void overflowSheetCustomizesTheMetrics() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        menuItem(details, "190.00", "Customize metrics").performClick();
        Intent request = nextStarted();
        assertEquals(WebAppColumnsChooserActivity.class.getName(), request.getComponent().getClassName());
        WebAppColumnsChooserActivity chooser = AppSession.show(WebAppColumnsChooserActivity.class, request);
        // The chooser takes its title from the item that opened it.
        assertEquals("Customize metrics", chooser.getTitle().toString());
        // the boxes of the panel's columns are ticked
        LinearLayout columns = chooser.findViewById(R.id.columns);
        for (int i = 0; i < columns.getChildCount(); i++) {
            CheckBox box = (CheckBox) columns.getChildAt(i);
            if (box.getText().equals("High") || box.getText().equals("Bid size")) {
                // The chooser starts on the panel's current columns: High, a default column, is
                // ticked, and Bid size, which is not shown, is not.
                assertEquals(box.getText().toString(), box.getText().equals("High"), box.isChecked());
            }
        }
    }

    /**
     * In an account that may invest recurringly, a stock's page lists its plan with its orders and
     * its sheet offers to manage the plan (with its next run) or, with none, to create one; each
     * opens its page after SSO.
     */
    @Test
    public void overflowSheetManagesAndCreatesRecurringInvestments() throws Exception {
        // Closes the logged-in session and starts only the servers, because eligibility and the
        // plan must be in the world before login reads them.
        m_session.close();
        m_session = AppSession.standIns();
        StubWorld world = m_session.m_server.world();
        world.allowedFeatures("demo1", "contract_details_4,contract_details_4_on");
        world.recurringEligible().add("DU1234567");
        // Adds one monthly plan for AAPL (conid 265598) to the account; its id is checked in the
        // managed page's URL below.
        StubWorld.RecurringPlan plan = world.addRecurringPlan("DU1234567", 265598, "MONTHLY");
        AppSession.logIn("demo1", "demo123");
        waitFor(() -> Client.instance().isLoginDone());
        m_session.m_main = AppSession.show(RootContainerActivity.class, nextStarted());
        // Plans load after login; the manager must hold exactly the one plan before the page
        // opens.
        waitFor(() -> RecurringInvestmentManager.instance().recurringInvestmentCount() == 1);

        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        // the orders section lists the plan by its next run, and the sheet offers to manage it
        waitFor(() -> texts(details.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Scheduled ")));
        assertTrue(texts(details.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Scheduled ")));
        RecurringInvData next = RecurringInvestmentManager.instance().getNextRecurringInvestmentData(265598);
        // The manage row has two lines: the label, a newline, then the next run as the manager
        // formats it for the plan of conid 265598.
        TextView manage = menuItem(details, "190.00", "Manage recurring investment\n" + RecurringInvestmentManager.getNextOccurrenceString(next));
        manage.performClick();
        Intent page = ssoPage();
        // The SSO page of a managed plan names the plan by its id in the URL.
        assertTrue(String.valueOf(page), String.valueOf(page.getData()).contains("recurringInvestmentId=" + plan.m_id));

        // MSFT (272093) has no plan in the world, so its sheet offers to create one instead.
        QuotePersistentItem msft = new QuotePersistentItem(new ConidEx("272093@NASDAQ"));
        msft.secType("STK");
        ContractDetailsActivity4 other = AppSession.show(ContractDetailsActivity4.class,
                new Intent(m_session.m_main, ContractDetailsActivity4.class).putExtra("cylerel.contractdetails.data", new ContractSelectedParcelable(msft)));
        menuItem(other, "410.00", "Create recurring investment").performClick();
        page = ssoPage();
        // The create page is opened for the contract by its conid.
        assertTrue(String.valueOf(page), String.valueOf(page.getData()).contains("conid=272093"));
    }

    /** The browser's intent that an SSO page opened in. */
    private static Intent ssoPage() {
        // SSO finishes through the looper before the browser intent is started, so the intent is
        // polled for and captured on its first non-null read.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = nextStarted()) != null);
        return page[0];
    }

    /**
     * Rearrange tabs opens the tab editor; Customize quote and Customize company, offered as the
     * stand-in names the stock's web sections, open the section editor on their section.
     */
    @Test
    public void overflowSheetOpensTheTabAndSectionEditors() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        menuItem(details, "190.00", "Rearrange tabs").performClick();
        // Each menuItem call opens the sheet anew, since tapping an item may close it.
        assertEquals(ContractDetails4TabEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        menuItem(details, "190.00", "Customize quote").performClick();
        Intent editor = nextStarted();
        assertEquals(ContractDetails4WebSectionEditActivity.class.getName(), editor.getComponent().getClassName());
        // The section editor takes the section id from the stub's web sections: Customize quote
        // edits FUNDAMENTALS_MAIN.
        assertEquals("FUNDAMENTALS_MAIN", editor.getStringExtra("cylerel.contractdetails4.sectionId"));
        menuItem(details, "190.00", "Customize company").performClick();
        assertEquals("FUNDAMENTALS_COMPANY", nextStarted().getStringExtra("cylerel.contractdetails4.sectionId"));
    }

    /**
     * The tab editor lists the page's tabs in their order; Company moved up goes first, and once the
     * editor closes the page rebuilds its tabs in that order (target/screens/contract-details-4-tabs.png).
     */
    @Test
    public void tabEditorMovesATabAndThePageRebuildsItsTabsInThatOrder() throws Exception {
        ContractDetailsActivity4 details = search("apple", "AAPL  APPLE INC");
        menuItem(details, "190.00", "Rearrange tabs").performClick();
        ContractDetails4TabEditActivity editor = AppSession.show(ContractDetails4TabEditActivity.class, nextStarted());
        ViewGroup rows = (ViewGroup) editor.findViewById(android.R.id.content);
        // Each tab row shows its name then its two move buttons; the sublist starts at Quote to
        // skip the editor's other texts.
        assertEquals(Arrays.asList("Quote", "Move up", "Move down", "Company", "Move up", "Move down"),
                texts(rows).subList(texts(rows).indexOf("Quote"), texts(rows).size()));
        // Move up is looked up within Company's own row (the parent of its name), since every row
        // has a Move up button.
        find(((ViewGroup) find(rows, "Company").getParent()), "Move up").performClick();
        // After the move the rows read Company, Move up, Move down, Quote, so Company sits three
        // texts before Quote.
        assertEquals("Company", texts(rows).get(texts(rows).indexOf("Quote") - 3));
        // The screenshot is taken only once the moved row has been laid out.
        waitFor(() -> find(rows, "Company").getWidth() > 0);
        Screens.save(editor, "contract-details-4-tabs");
        // The editor is left as the back key does, destroying it so the page sees the change on
        // returning.
        AppSession.leave(editor);

        // The page's fragment is nested among child fragments, so all of them are flattened and
        // the first ContractDetailsFragment4 is taken.
        cylerel.activity.contractdetails4.ContractDetailsFragment4 page = (cylerel.activity.contractdetails4.ContractDetailsFragment4)
                cylerel.activity.contractdetails4.IContractDetailsFragment4.allChildFragmentsList(details.getSupportFragmentManager()).stream()
                        .filter(f -> f instanceof cylerel.activity.contractdetails4.ContractDetailsFragment4).findFirst().get();
        // A new price is pushed to the page before waiting for its tab order.
        m_session.m_server.world().setPrice(265598, 191.00);
        // The page's first tab descriptor must become the one with id company, as ordered in the
        // editor.
        waitFor(() -> ((cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor) page.getSubscription().tabs().get(0)).id().equals("company"));
        assertEquals("company", ((cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor) page.getSubscription().tabs().get(0)).id());
    }

    /** An event contract's Buy opens the event trader's page through SSO, for the contract and the buy intent; Sell for the close intent. */
    @Test
    public void eventContractsBuyOpensTheEventTraderPage() throws Exception {
        // FF is the event contract's result; its price 0.42 marks the page as loaded before Buy is
        // tapped.
        ContractDetailsActivity4 details = search("fed funds", "FF");
        waitFor(() -> details.findViewById(R.id.pricePanel) != null && texts(details.findViewById(R.id.pricePanel)).contains("0.42"));
        details.findViewById(R.id.buy_button).performClick();
        String page = String.valueOf(ssoPage().getData());
        // The SSO URL must carry the event trader action, the event contract's conid and side=buy,
        // all in one check.
        assertTrue(page, page.contains("action=" + ssoserver.SsoAction.eventTrader().action())
                && page.contains("conid=" + MarketDataService.EVENT_CONID) && page.contains("side=buy"));
        details.findViewById(R.id.sell_button).performClick();
        page = String.valueOf(ssoPage().getData());
        // Sell on an event contract opens the same page with side=close rather than a sell side.
        assertTrue(page, page.contains("side=close"));
    }
}
