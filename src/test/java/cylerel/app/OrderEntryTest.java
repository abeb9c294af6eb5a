/*
 * Sends order preview, submit and status requests through the app's Control singleton for a
 * logged-in AppSession, then checks each result both in the reply and in the StubWorld's order and
 * position books. Each test gets a fresh session in logIn and closes it in logOut, and m_world
 * comes from that session's server, so the assertions read the same state the requests changed.
 * Submits go through submit(), which sends the message and then blocks in Submit.await until one
 * callback has stored a result. The helper order() builds each order used here for AAPL's contract
 * on SMART, DAY, for the current account.
 */
package cylerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cylerel.app.AppSession.waitFor;

import control.Control;


import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.IOrderStatusListener;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderFailResponse;
import orders.OrderSubmitCommand;
import orders.OrderStatusRecord;
import orders.OrderSubmitMessage;
import orders.OrderTypeToken;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubWorld;

/**
 * Order entry over the app's order protocol after a login as demo1: the what-if preview, a limit
 * order below the market that rests, a market order that fills, the order question and the
 * warning of the stand-in's rules, modify, and the order's status as it fills. Each request goes
 * out through the app's commands (OrderSubmitCommand, OrderPreviewCommand, OrderStatusRecord) on
 * the session's connection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderEntryTest {
    private static final int AAPL = 265598;
    private AppSession m_session;
    private StubWorld m_world;

    /** What a submit came back with: the submitted order, a question or a failure. */
    private static final class Submit implements IOrderSubmitResponseProcessor {
        /**
         * Holds the last callback's value: a String for a failure or "timeout", a
         * ConfirmOrderRequest for a question, or an OrderSubmitMessage. Tests cast it to the type
         * they expect, so an unexpected outcome surfaces as a ClassCastException.
         */
        final AtomicReference<Object> m_result = new AtomicReference<>();

        @Override public void fail(String orderMessage, OrderFailResponse orderFailResponse) {
            m_result.set(orderMessage);
        }

        @Override public void failOnTimeout() {
            m_result.set("timeout");
        }

        @Override public void onConfirmation(ConfirmOrderRequest confirmationRequest) {
            m_result.set(confirmationRequest);
        }

        @Override public void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage) {
            m_result.set(orderSubmitMessage);
        }

        Object await() {
            waitFor(() -> m_result.get() != null);
            // getAndSet(null) empties the slot, so the same Submit can be awaited again without
            // getting back the previous result.
            return m_result.getAndSet(null);
        }
    }

    @Before
    public void logIn() throws Exception {
        m_session = new AppSession();
        m_world = m_session.m_server.world();
    }

    @After
    public void logOut() throws Exception {
        m_session.close();
    }

    private static CreateOrderRequest order(char side, double quantity, OrderTypeToken type, double limit) {
        // Each call passes Double.MAX_VALUE in the argument after the limit; market orders here
        // also pass Double.MAX_VALUE as their limit.
        return CreateOrderRequest.createBasicOrderRequest(Control.instance().account().accountCode(), AAPL + "@SMART",
                quantity, null, null, null, type, side, limit, Double.MAX_VALUE, null, null, "DAY", null, null, null,
                null, false);
    }

    private static Object submit(Submit processor, CreateOrderRequest request) {
        // The processor is wrapped in the OrderSubmitCommand, so replies to this message end up in
        // its m_result.
        Control.instance().sendMessage(OrderSubmitMessage.createRequest(request), new OrderSubmitCommand(processor));
        return processor.await();
    }

    @Test
    public void previewShowsAmountCommissionAndPositionAfter() throws Exception {
        AtomicReference<OrderPreviewMessage.OrderPreviewMessageResponse> preview = new AtomicReference<>();
        OrderPreviewMessage request = new OrderPreviewMessage();
        // toMessage copies the order's fields into the preview request, so the preview describes
        // the same order a submit would send.
        order('B', 10, OrderTypeToken.LIMIT, 185.00).toMessage(request);
        Control.instance().sendMessage(request, new OrderPreviewCommand(new IOrderPreviewDataProcessor() {
            @Override public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response) {
                preview.set(response);
            }

            @Override public void fail(String msg, OrderFailResponse response) { }

            @Override public void failOnTimeout(String msg) { }
        }));
        waitFor(() -> preview.get() != null);
        JSONObject json = new JSONObject(preview.get().jsonPayload());
        // Worked numbers: 10 shares × 185.00 gives 1850.00, and adding the 1.00 commission gives a
        // total of 1851.00.
        assertEquals("1850.00", json.getString("amount"));
        assertEquals("1.00", json.getString("commission"));
        assertEquals("1851.00", json.getString("total"));
        StubWorld.Position held = m_world.positions(Control.instance().account().accountCode()).get(AAPL);
        // The account may hold no AAPL, in which case there is no Position and the count starts at
        // 0.
        double before = held != null ? held.m_size : 0;
        // The position after the preview is the holding plus the 10 bought, for example "10" when
        // nothing is held; the int cast makes the expected string match a whole-number position.
        assertEquals(String.valueOf((int) before + 10), json.getJSONObject("position").getString("after"));
    }

    @Test
    public void limitBelowMarketRestsAndMarketOrderFills() {
        Submit processor = new Submit();
        StubWorld.Position held = m_world.positions(Control.instance().account().accountCode()).get(AAPL);
        double before = held != null ? held.m_size : 0;
        // With a limit of 185.00, below the market, the buy does not fill and is left with status
        // Submitted.
        OrderSubmitMessage resting = (OrderSubmitMessage) submit(processor, order('B', 10, OrderTypeToken.LIMIT, 185.00));
        assertEquals("Submitted", resting.orderStatus());
        StubWorld.Order order = m_world.orders().get(resting.orderId());
        assertEquals(10, order.m_quantity, 0);
        assertEquals(185.00, order.m_limitPrice, 0);
        assertNull(resting.getWarnings());

        OrderSubmitMessage filled = (OrderSubmitMessage) submit(processor, order('B', 5, OrderTypeToken.MARKET, Double.MAX_VALUE));
        assertEquals("Filled", filled.orderStatus());
        // Only the 5 filled by the market order are added, because the resting buy of 10 is still
        // unfilled.
        assertEquals(before + 5, m_world.positions(Control.instance().account().accountCode()).get(AAPL).m_size, 0);
    }

    @Test
    public void orderQuestionIsAnsweredAndWarningComesWithTheOrder() {
        Submit processor = new Submit();
        // A limit of 150.00 triggers a question that mentions "more than 10%" instead of placing
        // the order.
        ConfirmOrderRequest question = (ConfirmOrderRequest) submit(processor, order('B', 10, OrderTypeToken.LIMIT, 150.00));
        assertEquals("Yes", question.options().get(0));
        assertTrue(question.texts().get(0).contains("more than 10%"));
        // The answer reuses the question's request and order ids. It is sent with no command, yet
        // the placed order still reaches processor, which the next await reads.
        Control.instance().sendMessage(OrderSubmitMessage.createQuestionResponse(
                new ConfirmOrderRequest(question.requestID(), question.orderID(), "Yes", "shown")));
        OrderSubmitMessage placed = (OrderSubmitMessage) processor.await();
        assertEquals(150.00, m_world.orders().get(placed.orderId()).m_limitPrice, 0);

        // A 2000-share sell comes back with a large_order warning, and the order is placed all the
        // same.
        OrderSubmitMessage large = (OrderSubmitMessage) submit(processor, order('S', 2000, OrderTypeToken.LIMIT, 195.00));
        OrderSubmitMessage.OrderWarning warning = (OrderSubmitMessage.OrderWarning) large.getWarnings().get("large_order");
        assertTrue(warning.warningText().contains("2000 shares"));
        assertNotNull(m_world.orders().get(large.orderId()));
    }

    @Test
    public void modifyChangesTheWorkingOrder() {
        Submit processor = new Submit();
        StubWorld.Position held = m_world.positions(Control.instance().account().accountCode()).get(AAPL);
        double before = held != null ? held.m_size : 0;
        OrderSubmitMessage resting = (OrderSubmitMessage) submit(processor, order('B', 10, OrderTypeToken.LIMIT, 185.00));
        CreateOrderRequest modify = order('B', 20, OrderTypeToken.LIMIT, 186.00);
        // Setting the id of the resting order makes this submit change that order; the test then
        // finds the new quantity and limit under the same id.
        modify.m_orderID = resting.orderId();
        // The reply is not needed; the check reads the world's order directly.
        submit(processor, modify);
        StubWorld.Order order = m_world.orders().get(resting.orderId());
        assertEquals(20, order.m_quantity, 0);
        assertEquals(186.00, order.m_limitPrice, 0);
    }

    @Test
    public void statusOfTheOrderFollowsItsFill() {
        OrderSubmitMessage resting = (OrderSubmitMessage) submit(new Submit(), order('B', 10, OrderTypeToken.LIMIT, 185.00));
        OrderStatusRecord record = Control.instance().createOrderStatusRecord(resting.orderId());
        record.subscribe(new IOrderStatusListener() {
            @Override public void orderChanged() { }

            @Override public void fail(String orderMessage) { }

            @Override public void failOnTimeout() { }

            @Override public void submitWarnings(Map warnings, Long taskId, Long orderId, String text, String key) { }
        });
        // m_message is set only after subscribe has brought the first status back.
        waitFor(() -> record.m_message != null);
        assertEquals("Submitted", record.orderStatus());
        assertEquals("BUY 10 AAPL LMT 185.00 DAY", record.orderDescriptionWithContract());

        // At 184.00 the price falls below the 185.00 limit, so the world fills the buy. The
        // reported fill price is 184.05, 0.05 above the set price.
        m_world.setPrice(AAPL, 184.00);
        waitFor(() -> "Filled".equals(record.orderStatus()));
        assertEquals("10/10", record.sizeAndFills());
        assertEquals("Your order was filled at 184.05.", record.orderStatusDescription());
        // Unsubscribing stops the record's updates before the session closes in logOut.
        record.unsubscribe();
    }
}
