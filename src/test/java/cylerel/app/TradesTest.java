package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import control.AllowedFeatures;
import control.Control;

import cylerel.activity.trades.TradeDetailsActivity;
import cylerel.activity.trades.TradeTableRow;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubWorld;

/**
 * Trades of demo1 against the stand-ins: the trade details of an execution, as the trades list
 * opens them, show the stand-in's fields for it; a liquidation trade is explained by the CQE
 * service for a user with CQE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradesTest {

    /** The intent the trades list (BaseTradesFragment.openTradeDetails) starts for the execution. */
    private static Intent tradeDetailsIntent(AppSession session, String execId) {
        Intent intent = new Intent(session.m_main, TradeDetailsActivity.class);
        intent.putExtra("cylerel.trade.execId", execId);
        intent.putExtra("cylerel.trade.info", "AAPL");
        intent.putExtra("cylerel.trade.symbol", "AAPL");
        intent.putExtra("cylerel.activity.secType", "STK");
        return intent;
    }

    /** The trade's rows as shown: name to value. */
    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TradeTableRow) {
                rows.put(((TradeTableRow) row).name(), ((TradeTableRow) row).value().toString().replaceAll("[\u202A-\u202E]", ""));
            }
        }
        return rows;
    }

    /** Taps the action button with the title. */
    private static void clickAction(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            ((View) view.getParent()).performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickAction(((ViewGroup) view).getChildAt(i), title);
            }
        }
    }

    @Test
    public void tradeDetailsShowTheExecution() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld world = session.m_server.world();
            StubWorld.Execution execution = world.executions().stream()
                    .filter(e -> e.m_conid == 265598 && e.m_side == 'B').findFirst().get();
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class,
                    tradeDetailsIntent(session, execution.m_execId));
            ListView list = details.findViewById(R.id.trade_list);
            waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            Screens.save(details, "trade-details");
            Map<String, String> rows = rows(list);
            assertEquals("Bought", rows.get("Action"));
            assertEquals("50", rows.get("Size"));
            assertTrue(rows.toString(), rows.get("Price").contains("185.20"));
            assertEquals("NASDAQ", rows.get("Exchange"));
            assertEquals(String.valueOf(execution.m_orderId), rows.get("Order id"));
            assertEquals("NASDAQ." + execution.m_execId, rows.get("Exch exec id"));
            assertEquals("AAPL", ((TextView) details.findViewById(R.id.description)).getText().toString());

            // Close position: the order ticket opens to sell the account's whole position.
            double position = world.positions(execution.m_account).get(265598).m_size;
            waitFor(() -> AppSession.texts(list).contains("Close position"));
            clickAction(list, "Close position");
            Intent ticket = AppSession.nextStarted();
            assertEquals('S', ticket.getCharExtra("cylerel.act.contractdetails.orderSide", ' '));
            assertEquals(position, ticket.getDoubleExtra("cylerel.act.contractdetails.orderSize", 0), 0.001);
        }
    }

    @Test
    public void liquidationTradeExplainedByCqe() throws Exception {
        try (AppSession session = new AppSession()) {
            StubWorld.Execution execution = session.m_server.world().executions().stream()
                    .filter(e -> e.m_conid == 265598 && e.m_side == 'B').findFirst().get();
            Intent intent = tradeDetailsIntent(session, execution.m_execId);
            intent.putExtra("cylerel.trade.liquidation", true);

            // Without CQE the liquidation is not marked.
            TradeDetailsActivity plain = AppSession.show(TradeDetailsActivity.class, intent);
            ListView plainList = plain.findViewById(R.id.trade_list);
            waitFor(() -> plainList.getAdapter().getCount() > plainList.getHeaderViewsCount());
            assertEquals("Bought", rows(plainList).get("Action"));
            plain.finish();

            // A user with CQE sees it marked; a tap on the action asks the stand-in's CQE service.
            Control.instance().allowedFeatures(new AllowedFeatures("cqe"));
            TradeDetailsActivity details = AppSession.show(TradeDetailsActivity.class, intent);
            ListView list = details.findViewById(R.id.trade_list);
            waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
            assertEquals("Bought (LQT)", rows(list).get("Action"));
            int position = list.getHeaderViewsCount();
            list.performItemClick(list.getChildAt(position), position, position);
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> AppSession.texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Buying 50 AAPL")));
            assertTrue(AppSession.texts(dialog.getWindow().getDecorView()).toString(),
                    AppSession.texts(dialog.getWindow().getDecorView()).contains(
                            "Buying 50 AAPL at 185.20 was made in account " + execution.m_account
                                    + " to bring it back within its margin requirement."));
        }
    }
}
