/*
 * Shows the current account's positions and submits a market order to flatten each one. The
 * account id is read once in onCreate. A portfolio request for the symbol and position fields runs
 * from resume to pause, and each OK update replaces both the position list and the text shown.
 * Close Positions goes through the last list received and skips zero sizes. Each order's outcome
 * (submitted status, failure or timeout) is appended to the status view as its own line, and a
 * server confirmation question opens a dialog whose answer is handled by the same processor.
 */
package cylerel.activity.closeallpositions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import command.IContinuousCommand;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.portfolio.PortfolioSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.orders.BaseConfirmationDialogData;

import java.util.ArrayList;
import java.util.List;

import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import orders.ConfirmOrderRequest;
import orders.CreateOrderRequest;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderFailResponse;
import orders.OrderSubmitMessage;

import portfolio.Position;

/**
 * The close-all-positions screen of the selected account: the account's positions, as the
 * server's portfolio subscription lists them while the screen shows, and Close Positions, which
 * sends a market order against each position (closing it) and shows what the server answered.
 * Closing positions needs read-write access, so it is started through RoRwSwitchLogic's
 * read-write path.
 */
public class CloseAllPositionsActivity extends BaseActivity<BaseSubscription> {
    /**
     * Null when Control has no current account; the label and the portfolio request then both get
     * null.
     */
    private String m_account;
    private String m_requestId;
    /**
     * Starts empty, so pressing Close before the first portfolio update sends no orders.
     */
    private List<Position> m_positions = new ArrayList<>();
    private TextView m_positionsView;
    private TextView m_statusView;

    /**
     * Starts the screen from the given activity, switching a read-only session to read-write
     * first.
     */
    public static void startActivity(BaseActivity<?> activity) {
        final Intent intent = new Intent(activity, CloseAllPositionsActivity.class);
        RoRwSwitchLogic.startActivityRwMode(activity, intent, null);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.close_all_positions);
        m_account = Control.instance().account() != null ? Control.instance().account().accountOrAllocId() : null;
        ((TextView) findViewById(R.id.close_all_account)).setText(m_account);
        m_positionsView = findViewById(R.id.close_all_positions_list);
        m_statusView = findViewById(R.id.close_all_status);
        findViewById(R.id.close_all_positions_button).setOnClickListener(v -> closeAll());
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // The returned id is kept so that onPauseGuarded can cancel this request; requesting only
        // on resume keeps the portfolio stream off while the screen is hidden.
        m_requestId = Control.instance().requestPortfolio(m_account, new FlagsHolder(MktDataField.SYMBOL, MktDataField.POSITION), "",
                new IContinuousCommand() {
                    @Override
                    public void process(MessageProxy message) {
                        // A message without IS_OK is ignored, so the previous list and text stay
                        // in place.
                        if (FixTags.IS_OK.isTrue(message.idMap())) {
                            final List<Position> positions = PortfolioSubscription.positions(message);
                            // Positions are parsed on the callback's thread; only the view update
                            // is posted to the UI thread.
                            runOnUiThread(() -> showPositions(positions));
                        }
                    }

                    @Override
                    public void fail(String reason) {
                        runOnUiThread(() -> m_statusView.setText(reason));
                    }
                });
    }

    @Override
    public void onPauseGuarded() {
        Control.instance().cancelPortfolio(m_requestId);
        // Cleared so that the next resume stores a fresh id.
        m_requestId = null;
        super.onPauseGuarded();
    }

    private void showPositions(List<Position> positions) {
        m_positions = positions;
        final StringBuilder text = new StringBuilder();
        for (Position position : positions) {
            // One "symbol position" line per position, separated by newlines.
            text.append(text.length() > 0 ? "\n" : "").append(position.symbol()).append(' ').append(position.position());
        }
        m_positionsView.setText(text.length() > 0 ? text : getString(R.string.NO_POSITIONS));
    }

    /** A market order against each position: a sell of a long one, a buy of a short one. */
    private void closeAll() {
        for (Position position : m_positions) {
            // Commas are stripped before parsing, so a position text of "-1,200" becomes -1200.0.
            final double size = Double.parseDouble(position.position().replace(",", ""));
            if (size == 0) {
                continue;
            }
            // A positive size sells and a negative one buys, always for the absolute quantity. For
            // example, -1200 becomes 'B' for 1200, a market order with DAY time in force.
            final CreateOrderRequest request = new CreateOrderRequest(m_account, position.conidex(), size > 0 ? 'S' : 'B', Math.abs(size),
                    null, "MKT", null, null, null, null, null, "DAY", null, null, null, null, null, null, null, true, null, null, null, null, false);
            Control.instance().submitOrder(request, new IOrderSubmitResponseProcessor() {
                @Override
                public void fail(String orderMessage, OrderFailResponse orderFailResponse) {
                    showStatus(position.symbol() + ": " + orderMessage);
                }

                @Override
                public void failOnTimeout() {
                    showStatus(position.symbol() + ": " + getString(R.string.ERR_ORDER_SUBMIT));
                }

                @Override
                public void onConfirmation(ConfirmOrderRequest confirmationRequest) {
                    // the server's question is the user's to answer; the answer's reply comes back here
                    final BaseConfirmationDialogData question = BaseConfirmationDialogData.forQuestion(confirmationRequest, this);
                    runOnUiThread(() -> question.createDialog(CloseAllPositionsActivity.this, 13, false).show());
                }

                @Override
                public void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage) {
                    showStatus(position.symbol() + ": " + orderSubmitMessage.orderStatus());
                }
            });
        }
    }

    private void showStatus(String line) {
        // Posted to the UI thread because the order callbacks may arrive on another thread. A
        // newline is added only when the view already holds text.
        runOnUiThread(() -> m_statusView.append((m_statusView.length() > 0 ? "\n" : "") + line));
    }
}
