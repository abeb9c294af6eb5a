package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.nextStarted;
import static cylerel.app.AppSession.texts;
import static cylerel.app.AppSession.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import amc.persistent.QuotePersistentItem;

import chart.ChartType;
import chart.TimeSeriesKey;

import contract.ConidEx;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.booktrader.BookTraderActivity;
import cylerel.activity.combo.OptionChainActivity;
import cylerel.activity.combo.webapp.TrySpreadsBottomSheet;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.activity.combo.webapp.WebAppComboFragment;
import cylerel.activity.contractdetails4.OptionChainDisclaimerBottomSheet;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.selectcontract.QueryContractActivity;
import cylerel.impact.contractdetails3.components.ImpactSnapshotDialog;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;

import history.ITimeSeriesDataProcessor;
import history.SourceWidget;
import history.TimeSeriesData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.MarketDataService;
import stubs.StubWorld;

/**
 * Contract details as a search result opens them after login (the class the flavour's class
 * provider names, with the selected contract): the price panel shows the stand-in's prices and
 * follows them when they move (target/screens/contract-details.png), the buttons open the order
 * ticket, and the contract demo1 may not trade (the stand-in's bond) shows its restriction
 * (target/screens/trading-restricted.png) and its permissions sheet. The snapshot dialog (managed
 * dialog 122, which order entry's snapshot button shows) shows the stand-in's snapshot
 * (target/screens/snapshot.png). A chart's data is a month of bars from the close to the last price.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartupSessionTest.FrameworkShowDialog.class)
public class ContractDetailsTest {
    @org.junit.Rule
    public final AppSession.Flavour m_flavour = new AppSession.Flavour();
    private AppSession m_session;

    /** demo1, with the post-trade screen (from which the book trader opens). */
    @Before
    public void logIn() throws Exception {
        m_session = new AppSession("demo1", "demo123", "post_trade");
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    /** demo1 logs out and into the Impact build. */
    private void logInToTheImpactBuild() throws Exception {
        m_session.close();
        m_flavour.set("impact");
        logIn();
    }

    /** Opens contract details of the conid as the search result's intent does. */
    static FragmentActivity open(int conid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedFactory.getClassProvider().getContractDetailsActivity());
        intent.putExtra("cylerel.contractdetails.data",
                new ContractSelectedParcelable(new QuotePersistentItem(new ConidEx(conid + "@SMART"))));
        @SuppressWarnings("unchecked")
        Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>) SharedFactory.getClassProvider().getContractDetailsActivity();
        return AppSession.show(type, intent);
    }

    @Test
    public void searchFindsTheSymbolAndOpensItsContractDetails() throws Exception {
        // As the home page's link hands it on.
        AppSession.openLink(m_session.m_main, "tws://csrch");
        QueryContractActivity search = AppSession.show(QueryContractActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("ms");
        View results = search.findViewById(R.id.type_ahead_result_list);
        waitFor(() -> texts(results).contains("MSFT  MICROSOFT CORP"));
        assertEquals(texts(results).toString(), 2, texts(results).size());
        Screens.save(search, "search");

        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("zzz");
        waitFor(() -> search.findViewById(R.id.type_ahead_no_results).getVisibility() == View.VISIBLE);

        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("apple");
        waitFor(() -> texts(results).contains("AAPL  APPLE INC"));
        ((RecyclerView) results).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), details.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity shown = AppSession.show((Class<? extends FragmentActivity>) SharedFactory.getClassProvider().getContractDetailsActivity(), details);
        View panel = shown.findViewById(R.id.pricePanel);
        waitFor(() -> texts(panel).contains("190.00"));
    }

    @Test
    public void stockShowsLivePricesAndOpensTheTicket() throws Exception {
        Activity details = open(265598);
        View panel = details.findViewById(R.id.pricePanel);
        waitFor(() -> texts(panel).contains("190.00"));
        assertTrue(texts(panel).toString(), texts(panel).containsAll(java.util.Arrays.asList("190.00", "189.95", "190.05", "+1.50")));
        Screens.save(details, "contract-details");

        m_session.m_server.world().setPrice(265598, 191.00);
        waitFor(() -> texts(panel).contains("191.00"));
        assertTrue(texts(panel).toString(), texts(panel).containsAll(java.util.Arrays.asList("191.00", "190.95", "191.05")));

        details.findViewById(R.id.buy_button).performClick();
        Intent ticket = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getOrderEditActivity().getName(), ticket.getComponent().getClassName());
        assertEquals('B', ticket.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
    }

    @Test
    public void untradableContractShowsItsRestriction() throws Exception {
        FragmentActivity details = open(MarketDataService.BOND_CONID);
        View restriction = details.findViewById(R.id.not_available_for_trading);
        waitFor(() -> restriction.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.buy_button).getVisibility());

        restriction.performClick();
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("TradingRestricted") != null);
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("TradingRestricted");
        waitFor(() -> sheet.getView() != null);
        assertTrue(texts(sheet.getView()).contains("No trading permission for bonds in this account"));
        Screens.save(details, "trading-restricted");
        sheet.dismiss();

        details.findViewById(R.id.quote_info_and_permission_bar_holder).performClick();
        String tag = "QuoteInfoPermissionBottomSheetDialogFragment";
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag(tag) != null
                && details.getSupportFragmentManager().findFragmentByTag(tag).getView() != null
                && texts(details.getSupportFragmentManager().findFragmentByTag(tag).getView()).contains("No trading permission"));
        View permissions = details.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertTrue(texts(permissions).toString(), texts(permissions).contains("Request trading permissions"));
    }

    @Test
    public void bondShowsItsSections() throws Exception {
        FragmentActivity details = open(MarketDataService.BOND_CONID);
        View sections = details.findViewById(R.id.sections);
        // The features' title says "None" until the bond data tells of a feature.
        waitFor(() -> shown(sections).contains("Features") && !shown(sections).contains("None"));
        assertTrue(shown(sections).toString(), shown(sections).containsAll(java.util.Arrays.asList("General", "Description")));
        assertTrue(shown(sections).toString(), !shown(sections).contains("Callable"));
        ((ViewGroup) sections).getChildAt(4).performClick();
        waitFor(() -> shown(sections).contains("Callable"));
        assertTrue(shown(sections).toString(), !shown(sections).contains("Putable"));

        // General opens collapsed to its reduced fields; Show more adds the rest.
        ((ViewGroup) sections).getChildAt(0).performClick();
        waitFor(() -> shown(sections).contains("IBM CORP"));
        assertTrue(shown(sections).toString(), shown(sections).containsAll(java.util.Arrays.asList("4.500", "02/15/2029")));
        assertTrue(shown(sections).toString(), !shown(sections).contains("A3 / A-"));
        sections.findViewById(R.id.show_more_btn).performClick();
        waitFor(() -> shown(sections).contains("A3 / A-"));
        waitFor(() -> sections.findViewById(R.id.show_more_btn).getHeight() > 0);
        Screens.save(details, "bond-sections");
    }

    @Test
    public void stockShowsTheCalendarSectionWithTheStandInsPage() throws Exception {
        FragmentActivity details = open(265598);
        ViewGroup sections = details.findViewById(R.id.sections);
        waitFor(() -> shown(sections).contains("Calendar"));
        sections.getChildAt(0).performClick();
        String url = WebAppsTest.loadedUrl(sections);
        assertTrue(url, url.startsWith(m_session.m_http.baseUrl() + "/webapp/calendar") && url.contains("showbuttons=true"));
        Screens.save(details, "calendar-section");
    }

    /** A stock's fundamentals web section, once expanded, offers Show more, which opens the Fundamentals page of the contract. */
    @Test
    public void fundamentalsSectionsShowMoreOpensTheFundamentalsPage() throws Exception {
        FragmentActivity details = open(265598);
        ViewGroup sections = details.findViewById(R.id.sections);
        waitFor(() -> shown(sections).contains("Fundamentals"));
        View title = null;
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (shown(sections.getChildAt(i)).contains("Fundamentals")) {
                title = sections.getChildAt(i);
            }
        }
        View more = title.findViewById(R.id.show_more_link);
        assertFalse(more.isShown());
        title.performClick();
        waitFor(more::isShown);
        more.performClick();
        Intent page = nextStarted();
        assertEquals(cylerel.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity.class.getName(), page.getComponent().getClassName());
        cylerel.shared.web.RestWebAppDataHolder data = page.getParcelableExtra("cylerel.activity.webapp.url.data");
        assertEquals("#/summary", data.relUrl());
        assertEquals(Integer.valueOf(265598), data.conid());
    }

    /** The texts of the views that are shown (they and their parents visible). */
    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            if (view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void snapshotDialogShowsTheSnapshot() throws Exception {
        Activity details = open(265598);
        // Managed dialog 122 as showDialog asks for it; Robolectric's showDialog drops the arguments.
        Bundle args = new Bundle();
        args.putString("cylerel.activity.conidExchange", "265598@SMART");
        Dialog dialog = ((BaseActivity<?>) details).onCreateDialog(122, args);
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        // a tap on the bid's exchanges before the snapshot has come does nothing
        content.findViewById(R.id.bid_exch).performClick();
        waitFor(() -> texts(content).contains("100 x 189.95"));
        assertTrue(texts(content).toString(), texts(content).containsAll(java.util.Arrays.asList("190.00", "190.05 x 100")));
        assertTrue(texts(content).toString(), texts(content).stream().anyMatch(t -> t.startsWith("As of ")));
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screens/snapshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void impactSnapshotShowsPricesInTheTradingCurrency() throws Exception {
        logInToTheImpactBuild();
        Activity details = open(265598);
        Bundle args = new Bundle();
        args.putString("cylerel.activity.conidExchange", "265598@SMART");
        args.putString("cylerel.order.rule.trading.currency", "USD");
        Dialog dialog = ((BaseActivity<?>) details).onCreateDialog(122, args);
        assertTrue(dialog.getClass().getName(), dialog instanceof ImpactSnapshotDialog);
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        waitFor(() -> texts(content).contains("$189.95 x 100"));
        assertTrue(texts(content).toString(), texts(content).containsAll(java.util.Arrays.asList("$190.00 x 100", "$190.05 x 100")));
    }

    @Test
    public void chartDataRunsFromTheCloseToTheLastPrice() {
        TimeSeriesData[] received = new TimeSeriesData[1];
        TimeSeriesKey key = new TimeSeriesKey(new ConidEx("265598@SMART"), "last", "1m", "1d", ChartType.LINE,
                null, null, null, false, 0, null);
        Control.instance().timeSeriesManager().subscribeTimeSeries(key, 100, SourceWidget.QUOTE_DETAILS,
                new ITimeSeriesDataProcessor() {
                    @Override
                    public void onTimeSeriesDataReceived(TimeSeriesKey k, TimeSeriesData data) {
                        received[0] = data;
                    }

                    @Override
                    public void fail(TimeSeriesKey active, TimeSeriesKey k, String error) {
                        throw new AssertionError(error);
                    }
                });
        waitFor(() -> received[0] != null);
        assertEquals(22, received[0].size());
        assertEquals(188.50, received[0].open(0), 0.001);
        assertEquals(190.00, received[0].close(21), 0.001);
    }

    /**
     * The book trader of AAPL as a user with the post-trade screen reaches it: a buy of 10 at
     * 189.93 from the ticket, then the post-trade screen's BookTrader, once its ladder is there.
     */
    static BookTraderActivity openBookTrader() {
        Activity post = PostTradeTest.placeFromTheTicket("189.93");
        View button = post.findViewById(R.id.btn_book_trader);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        BookTraderActivity book = AppSession.show(BookTraderActivity.class, nextStarted());
        ViewGroup table = book.findViewById(R.id.row_container);
        // 190.14 (9 cents over the ask) down to 189.86 (9 cents under the bid)
        waitFor(() -> table.getChildCount() == 29 && book.getSubscription().model().logic().orderRules() != null);
        return book;
    }

    /**
     * The book trader, from the post-trade screen's button: the ladder shows the stand-in's depth
     * around AAPL's price with the working buy order at its price; a tap on an ask opens order
     * entry at that price, a tap on the order's bid cancels it at the stand-in
     * (target/screens/book-trader.png).
     */
    @Test
    public void bookTraderShowsTheDepthAndActsOnTaps() throws Exception {
        BookTraderActivity book = openBookTrader();
        StubWorld.Order order = OrderTicketTest.orderAt(m_session, 189.93);
        ViewGroup table = book.findViewById(R.id.row_container);
        assertEquals(java.util.Arrays.asList("", "190.05", "100"), texts(table.getChildAt(9)));
        assertEquals(java.util.Arrays.asList("100", "189.95", ""), texts(table.getChildAt(19)));
        assertEquals(java.util.Arrays.asList("310", "189.93", ""), texts(table.getChildAt(21)));
        Screens.save(book, "book-trader");

        table.getChildAt(9).findViewById(R.id.text_ask).performClick();
        Intent entry = nextStarted();
        assertEquals(SharedFactory.getClassProvider().getBookTraderOrderEntryActivity().getName(), entry.getComponent().getClassName());
        assertEquals('S', entry.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
        assertEquals("190.05", entry.getStringExtra("cylerel.activity.booktrader.basePrice"));

        table.getChildAt(21).findViewById(R.id.text_bid).performClick();
        waitFor(() -> "Cancelled".equals(order.m_status) && texts(table.getChildAt(21)).contains("300"));
    }

    /** The order preview sheet that BookTrader's order screen shows, once its Submit is there. */
    static View previewSheet(Activity entry) {
        androidx.fragment.app.Fragment[] sheet = new androidx.fragment.app.Fragment[1];
        waitFor(() -> (sheet[0] = ((androidx.fragment.app.FragmentActivity) entry).getSupportFragmentManager()
                .findFragmentByTag("OrderPreviewBottomSheetDialogFragment")) != null && sheet[0].getView() != null
                && sheet[0].getView().findViewById(R.id.submit_order).isShown());
        return sheet[0].getView();
    }

    /**
     * A tap on a bid away from a working buy order with an attached order (the parent) modifies it:
     * BookTrader's modify screen shows the order at the tapped price in the preview sheet, and
     * Submit moves it there at the stand-in.
     */
    @Test
    public void bookTraderModifiesTheWorkingOrderToTheTappedPrice() throws Exception {
        BookTraderActivity book = openBookTrader();
        StubWorld world = m_session.m_server.world();
        StubWorld.Order order = OrderTicketTest.orderAt(m_session, 189.93);
        StubWorld.Order profitTaker = new StubWorld.Order(world.nextId(), "DU1234567", 265598, 'S', 10, "LMT", 195.0, "DAY");
        profitTaker.m_parentId = order.m_id;
        profitTaker.m_attachedType = "PT";
        world.place(profitTaker);
        waitFor(() -> book.getSubscription().model().logic().getParentOrderRowIndex('B') != -1);
        ((ViewGroup) book.findViewById(R.id.row_container)).getChildAt(19).findViewById(R.id.text_bid).performClick();
        Intent modify = nextStarted();
        assertEquals(order.m_id, modify.getLongExtra("cylerel.act.order.orderId", 0));
        View sheet = previewSheet(AppSession.show(cylerel.activity.booktrader.BookTraderModifyOrderActivity.class, modify));
        assertTrue(texts(sheet).toString(), texts(sheet).toString().contains(String.format(java.util.Locale.US, "%.2f", 10 * 189.95)));
        sheet.findViewById(R.id.submit_order).performClick();
        waitFor(() -> order.m_limitPrice == 189.95);
        assertEquals(10, order.m_quantity, 0);
        assertTrue(order.working());
    }

    /**
     * The ladder re-centres on the bid at each depth update, except within 5 s of the user moving it:
     * a ladder the user scrolled to its top stays there on an update, and returns to the bid on an
     * update 5 s after the finger left it.
     */
    @Test
    public void bookTraderRecentresFiveSecondsAfterTheUserMovesIt() throws Exception {
        StubWorld world = m_session.m_server.world();
        BookTraderActivity book = openBookTrader();
        android.widget.ScrollView scroll = book.findViewById(R.id.row_container_scroll);
        Runnable update = world::changed;
        update.run();
        waitFor(() -> scroll.getScrollY() > 0);
        int centred = scroll.getScrollY();
        assertTrue(centred > 0);

        // the finger's touches as the scroll view hands them to its listener (its rows take taps)
        View.OnTouchListener finger = org.robolectric.Shadows.shadowOf(scroll).getOnTouchListener();
        finger.onTouch(scroll, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.scrollTo(0, 0);
        finger.onTouch(scroll, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        long released = System.currentTimeMillis();
        update.run();
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(0, scroll.getScrollY());

        waitFor(() -> System.currentTimeMillis() > released + 5100);
        update.run();
        waitFor(() -> scroll.getScrollY() == centred);
        assertEquals(centred, scroll.getScrollY());
    }

    /** The seek bar sets the ladder's font (kept in Config); the three dots' Orders opens the contract's orders. */
    @Test
    public void bookTraderFontFollowsTheSeekBarAndItsMenuOpensTheOrders() throws Exception {
        BookTraderActivity book = openBookTrader();
        android.widget.TextView price = book.findViewById(R.id.row_container).findViewById(R.id.text_price);
        float before = price.getTextSize();
        android.widget.SeekBar sizes = book.findViewById(R.id.size_seekbar);
        int other = sizes.getProgress() == sizes.getMax() ? 0 : sizes.getMax();
        sizes.setProgress(other);
        assertEquals(other, cylerel.shared.persistent.Config.INSTANCE.bookTraderFont());
        assertTrue(before + " -> " + price.getTextSize(), price.getTextSize() != before);

        book.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(sheet).contains("Orders"));
        clickText(sheet, "Orders");
        Intent orders = nextStarted();
        assertEquals(OrdersTradesActivity.class.getName(), orders.getComponent().getClassName());
        Activity page = AppSession.show(OrdersTradesActivity.class, orders);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("AAPL"));
        assertTrue(texts(page.getWindow().getDecorView()).toString(), texts(page.getWindow().getDecorView()).contains("AAPL"));
    }

    /**
     * The chart button of a contract that can be charted opens its full chart, which paints the stand-in's prices
     * (target/screens/full-chart.png).
     */
    @Test
    public void chartButtonOpensTheFullChart() throws Exception {
        FragmentActivity details = open(265598);
        View button = details.findViewById(R.id.full_chart);
        waitFor(() -> texts(details.findViewById(R.id.pricePanel)).contains("190.00") && button.isShown());
        assertTrue(button.isShown());
        button.performClick();
        Intent started = nextStarted();
        assertEquals(cylerel.activity.contractdetails2.FullChartActivity.class.getName(), started.getComponent().getClassName());
        Activity full = AppSession.show(cylerel.activity.contractdetails2.FullChartActivity.class, started);
        cylerel.shared.chart.ChartView shown = chartView(full.getWindow().getDecorView());
        waitFor(() -> shown.paintData() instanceof cylerel.shared.chart.ChartPaintData.Full);
        assertTrue(String.valueOf(shown.paintData()), shown.paintData() instanceof cylerel.shared.chart.ChartPaintData.Full);
        Screens.save(full, "full-chart");
    }

    private static cylerel.shared.chart.ChartView chartView(View view) {
        if (view instanceof cylerel.shared.chart.ChartView) {
            return (cylerel.shared.chart.ChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cylerel.shared.chart.ChartView found = chartView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the option chain web app of AAPL as the tws://och link does, in a session allowed options. */
    private WebAppComboActivity openOptionChain() throws Exception {
        m_session.close();
        m_session = new AppSession("demo1", "demo123", "option_exercise");
        AppSession.openLink(m_session.m_main, "tws://och?conid=265598");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(WebAppComboActivity.class.getName(), started[0].getComponent().getClassName());
        return AppSession.show(WebAppComboActivity.class, started[0]);
    }

    private static void sendFromPage(android.webkit.WebView page, String json) throws Exception {
        Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("$app");
        bridge.getClass().getMethod("sendJSON", String.class).invoke(bridge, json);
    }

    /**
     * The tws://och link opens the option chain web app on AAPL (target/screens/option-chain.png):
     * the title shows the underlying, the stand-in's page loads, the try-spreads intro shows the
     * first time only and the disclaimer once; an option the page shows opens its contract details.
     */
    @Test
    public void optionChainLinkOpensTheWebAppWhoseQuoteOpensTheOption() throws Exception {
        WebAppComboActivity chain = openOptionChain();
        assertTrue(((TextView) chain.findViewById(R.id.symbol)).getText().toString().contains("AAPL"));
        android.webkit.WebView page = WebAppsTest.webView(chain.getWindow().getDecorView(), "/webapp/option_chains");
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("nextGen=true") && url.contains("optionWizard=true"));
        DialogFragment intro = (DialogFragment) chain.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(String.valueOf(intro), intro instanceof TrySpreadsBottomSheet);
        Fragment combo = chain.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> combo.getChildFragmentManager().findFragmentByTag(OptionChainDisclaimerBottomSheet.getTAG()) != null);
        assertTrue(combo.getChildFragmentManager().findFragmentByTag(OptionChainDisclaimerBottomSheet.getTAG()) != null);
        Screens.save(chain, "option-chain");
        intro.getDialog().findViewById(R.id.done).performClick();
        waitFor(() -> !cylerel.shared.persistent.Config.INSTANCE.legacyOptionChainsFirstTime());
        assertTrue(!cylerel.shared.persistent.Config.INSTANCE.legacyOptionChainsFirstTime());

        sendFromPage(page, "{\"action\":\"quote_details\",\"data\":{\"conidex\":\"" + MarketDataService.OPTION_CONID + "@SMART\"}}");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(SharedFactory.getClassProvider().getContractDetailsActivity().getName(), started[0].getComponent().getClassName());
        ContractSelectedParcelable option = started[0].getParcelableExtra("cylerel.contractdetails.data");
        assertEquals(MarketDataService.OPTION_CONID + "@SMART", option.conidExch());
        assertEquals("OPT", option.getSecType());
    }

    /** The chain's three dots revert to the legacy option chain, which the app opens from then on. */
    @Test
    public void optionChainRevertsToTheLegacyChain() throws Exception {
        WebAppComboActivity chain = openOptionChain();
        WebAppsTest.webView(chain.getWindow().getDecorView(), "/webapp/option_chains");
        chain.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(sheet).contains(chain.getString(R.string.REVERT_TO_LEGACY)));
        assertTrue(clickText(sheet, chain.getString(R.string.REVERT_TO_LEGACY)));
        Intent legacy = nextStarted();
        assertEquals(OptionChainActivity.class.getName(), legacy.getComponent().getClassName());
        assertEquals("265598", legacy.getStringExtra(OptionChainActivity.UNDERLYING_CONIDEX));
        assertTrue(chain.isFinishing());
        waitFor(() -> m_session.m_server.world().telemetry().stream().anyMatch(e -> e.contains("LegacyToolOption")));
        assertTrue(m_session.m_server.world().telemetry().toString(), m_session.m_server.world().telemetry().stream().anyMatch(e -> e.contains("LegacyToolOption")));
        openLinkStarts("tws://och?conid=265598", OptionChainActivity.class);
    }

    /**
     * A chain link while the chain is on top comes to it as a new intent (single top): the title
     * shows the new underlying, the web app is loaded again with it, and the legacy chain opens on it.
     */
    @Test
    public void optionChainTakesTheUnderlyingOfANewLink() throws Exception {
        WebAppComboActivity chain = openOptionChain();
        WebAppsTest.webView(chain.getWindow().getDecorView(), "/webapp/option_chains");
        AppSession.openLink(chain, "tws://och?conid=272093");
        Intent[] again = new Intent[1];
        waitFor(() -> (again[0] = nextStarted()) != null);
        assertTrue((again[0].getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        AppSession.newIntent(chain, again[0]);
        assertTrue(((TextView) chain.findViewById(R.id.symbol)).getText().toString().contains("MSFT"));
        WebAppComboFragment<?> combo = (WebAppComboFragment<?>) chain.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(272093, combo.subscription().handshakePayload().createPayload().getJSONObject("CMB").getInt("UCO"));
        chain.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(() -> texts(sheet).contains(chain.getString(R.string.REVERT_TO_LEGACY)));
        assertTrue(clickText(sheet, chain.getString(R.string.REVERT_TO_LEGACY)));
        assertEquals("272093", nextStarted().getStringExtra(OptionChainActivity.UNDERLYING_CONIDEX));
    }

    /** In the Impact build the tws://och link opens the Impact option chain: the option chains web app, whose handshake names the stock. */
    @Test
    public void impactOptionChainLinkOpensTheWebAppOnTheUnderlying() throws Exception {
        logInToTheImpactBuild();
        AppSession.openLink(m_session.m_main, "tws://och?conid=265598");
        org.json.JSONObject underlying = impactOptionChainsUnderlying(true);
        assertEquals(265598, underlying.getInt("UCO"));
        assertEquals("STK", underlying.getString("UST"));
    }

    /** Without a conid, the link asks for the underlying: the chain of the one picked, its sec type as the search gave it. */
    @Test
    public void impactOptionChainLinkWithoutAConidOpensTheChainOfThePickedUnderlying() throws Exception {
        logInToTheImpactBuild();
        AppSession.openLink(m_session.m_main, "tws://och");
        cylerel.impact.search.ImpactQueryContractActivity search = AppSession.show(cylerel.impact.search.ImpactQueryContractActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.EditTextContractSelect)).setText("tsla");
        RecyclerView results = search.findViewById(R.id.type_ahead_result_list);
        waitFor(() -> texts(results).contains("TSLA"));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        org.json.JSONObject underlying = impactOptionChainsUnderlying(false);
        assertEquals(76792991, underlying.getInt("UCO"));
        assertEquals("STK", underlying.getString("UST"));
    }

    /** The Impact option chain that the app started: the option chains web app, and the underlying its handshake names. */
    private static org.json.JSONObject impactOptionChainsUnderlying(boolean save) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(cylerel.impact.options.ImpactOptionChainActivity.class.getName(), started[0].getComponent().getClassName());
        WebAppComboActivity chain = AppSession.show(cylerel.impact.options.ImpactOptionChainActivity.class, started[0]);
        android.webkit.WebView page = WebAppsTest.webView(chain.getWindow().getDecorView(), "/webapp/option_chains");
        assertTrue(WebAppsTest.fetch(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()).contains("<h1>option_chains</h1>"));
        if (save) {
            Screens.save(chain, "impact-option-chain");
        }
        WebAppComboFragment<?> combo = (WebAppComboFragment<?>) chain.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return combo.subscription().handshakePayload().createPayload().getJSONObject("CMB");
    }

    private void openLinkStarts(String link, Class<?> screen) {
        AppSession.openLink(m_session.m_main, link);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
    }

    /**
     * In selection mode (what the debug screen's Spreads tab starts), the option the page picks goes
     * back to the caller and the chain closes.
     */
    @Test
    public void optionChainInSelectionModeReturnsThePickedContract() throws Exception {
        Intent intent = WebAppComboActivity.getStartActivityIntent(m_session.m_main, cylerel.shared.options.OptionsUtils.ComboWebAppStartParams
                .prepareParamsSingleSelectMode(new ConidEx("265598@NASDAQ"), "AAPL", contract.SecType.STK, contract.SecType.OPT, false), false);
        WebAppComboActivity chain = AppSession.show(WebAppComboActivity.class, intent);
        android.webkit.WebView page = WebAppsTest.webView(chain.getWindow().getDecorView(), "/webapp/option_chains");
        sendFromPage(page, "{\"action\":\"quote_details\",\"data\":{\"conidex\":\"" + MarketDataService.OPTION_CONID + "@SMART\"}}");
        waitFor(chain::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(chain).getResultCode());
        assertEquals(MarketDataService.OPTION_CONID + "@SMART", org.robolectric.Shadows.shadowOf(chain).getResultIntent().getStringExtra("cylerel.activity.conidExchange"));
    }

    private static boolean clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().toString().equals(text)) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && clickText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
