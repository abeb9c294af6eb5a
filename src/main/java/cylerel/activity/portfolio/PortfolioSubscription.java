/*
 * Rows in the table model follow the replies of one portfolio request. onSubscribe requests the
 * portfolio of the selected account and sends every reply to onReply. onReply parses the positions
 * off the UI thread and hands them to Control's positions portfolio. On the UI thread it then
 * rebuilds the model's rows, reusing a row for each contract already shown, and tells the
 * fragment. m_logic links the base portfolio logic to this subscription: it reports the columns'
 * market data fields, whether the subscription is active, and when to resubscribe. onUnsubscribe
 * cancels the request by its stored id.
 */
package cylerel.activity.portfolio;

import amc.datamodel.portfolio.IBasePortfolioTableModel;
import amc.table.BaseTableRow;

import command.IContinuousCommand;

import control.AllowedFeatures;
import control.Control;

import cylerel.impact.portfolio.ImpactPortfolioCashMktValueColumn;
import cylerel.impact.portfolio.ImpactPortfolioMktDataIconsColumn;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.ui.table.BaseTableModel;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.portfolio.PortfolioOpenColumn;
import cylerel.shared.ui.table.portfolio.PortfolioOptimalActionColumn;
import cylerel.shared.ui.table.portfolio.PortfolioPositionColumn;
import cylerel.shared.ui.table.portfolio.PortfolioRealizedPnlColumn;
import cylerel.shared.ui.table.portfolio.PortfolioTimeValuePercentColumn;
import cylerel.shared.ui.table.portfolio.PortfolioTotalBenefitsColumn;
import cylerel.shared.ui.table.portfolio.PortfolioUnrealizedPnlPercColumn;
import cylerel.shared.ui.table.portfolio.PortfolioVolumeColumn;
import cylerel.shared.uportfolio.BasePortfolioLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import portfolio.Position;

import uportfolio.UPortfolioType;

/**
 * Subscription of the positions page: subscribes to the portfolio of the selected account with
 * the fields of the page's columns, keeps the positions in Control's portfolio and one row per
 * position in the table model, and tells the page on each reply.
 */
public class PortfolioSubscription extends BaseSubscription implements IBasePortfolioTableModel {
    /**
     * Fixed when the subscription is made: impact builds get four columns, others eight;
     * getColumnsMktDataField reads this list.
     */
    private final List<Column> m_columns = AllowedFeatures.impactBuild()
            ? Arrays.asList(new ImpactPortfolioMktDataIconsColumn(), PortfolioPositionColumn.configurable(),
            new ImpactPortfolioCashMktValueColumn("i.mktval", 12), PortfolioUnrealizedPnlPercColumn.configurable())
            : Arrays.asList(
            PortfolioPositionColumn.configurable(), PortfolioUnrealizedPnlPercColumn.configurable(),
            PortfolioRealizedPnlColumn.configurable(), PortfolioOpenColumn.configurable(),
            PortfolioVolumeColumn.configurable(), PortfolioTimeValuePercentColumn.configurable(),
            PortfolioOptimalActionColumn.configurable(), PortfolioTotalBenefitsColumn.configurable());
    private final BaseTableModel m_tableModel = new BaseTableModel() { };
    /**
     * Answers the base logic's questions from this subscription, and its resubscribe requests
     * start the subscription again.
     */
    private final BasePortfolioLogic m_logic = new BasePortfolioLogic() {
        @Override
        public Collection getColumnsMktDataField() {
            final List<Integer> fields = new ArrayList<>();
            for (Column column : m_columns) {
                // Each column is cast to IMktDataColumn, so every column in the list must
                // implement it; all of their fields go into one list.
                fields.addAll(Arrays.asList(((IMktDataColumn) column).getMktDataField()));
            }
            return fields;
        }

        @Override
        public boolean subscribed() {
            return PortfolioSubscription.this.subscribed();
        }

        @Override
        public void resubscribeData() {
            resubscribe();
        }
    };
    /**
     * Set by onSubscribe and needed by onUnsubscribe to cancel the same request.
     */
    private String m_requestId;

    public PortfolioSubscription(SubscriptionKey key) {
        super(key);
    }

    public List<Column> columns() {
        return m_columns;
    }

    @Override
    protected void onSubscribe() {
        final Control control = Control.instance();
        // With no account selected, null is passed as the account.
        final String account = control.account() != null ? control.account().accountOrAllocId() : null;
        // A continuous command, so every later reply of the same request also goes to onReply.
        m_requestId = control.requestPortfolio(account, m_logic.positionDataFlags(),
                m_logic.getClientPortfolioCapabilities(), new IContinuousCommand() {
                    @Override
                    public void process(MessageProxy message) {
                        onReply(message);
                    }

                    @Override
                    public void fail(String reason) {
                        // A failed request is only logged; the rows already shown stay as they
                        // are.
                        logger().err(".onSubscribe portfolio request failed: " + reason);
                    }
                });
    }

    @Override
    protected void onUnsubscribe() {
        Control.instance().cancelPortfolio(m_requestId);
        // Cleared so a later cancel cannot reuse the old id.
        m_requestId = null;
    }

    /** Each reply lists every position: its rows replace the model's, keeping a row per contract. */
    private void onReply(MessageProxy message) {
        // A reply that is not OK changes neither Control's portfolio nor the table.
        if (!FixTags.IS_OK.isTrue(message.idMap())) {
            logger().err(".onReply no portfolio: " + FixTags.TEXT.get(message.idMap()));
            return;
        }
        final List<Position> positions = positions(message);
        // Control's positions portfolio is updated before the table, from the parsed list.
        Control.instance().uPortfolio(UPortfolioType.POSITIONS).positions(positions);
        runInUIThread(() -> {
            // Old rows are keyed by contract, so a contract still present keeps its row object.
            // For example, with old rows A and B and a reply of B and C, B gets its new position,
            // C gets a new row, and A is dropped.
            final Map<String, PortfolioRow> old = new HashMap<>();
            for (BaseTableRow row : m_tableModel.rows()) {
                old.put(((PortfolioRow) row).position().conidex(), (PortfolioRow) row);
            }
            // Rows are re-added in the reply's order, so the table always shows the reply's order.
            m_tableModel.removeAll();
            for (Position position : positions) {
                PortfolioRow row = old.get(position.conidex());
                if (row == null) {
                    row = new PortfolioRow(position);
                } else {
                    row.position(position);
                }
                m_tableModel.rows().add(row);
            }
            // A single change event after all rows are in place.
            m_tableModel.fireTableChanged();
            // Tells the page only after the table holds the new rows.
            onPortfolio();
        });
    }

    /** The positions of a portfolio reply: a row per contract, each starting with its CONIDEX. */
    public static List<Position> positions(MessageProxy message) {
        final List<Position> positions = new ArrayList<>();
        // The reply's tokens are cut at each CONIDEX tag, so each part holds one contract's
        // fields.
        for (List<FixToken> part : FixParsingHelper.splitByMarkersToList(
                tag -> tag == FixTags.CONIDEX.fixId(), message.message(), false)) {
            // Each part is rebuilt as a portfolio message of string tags, from which a Position is
            // made.
            final BaseMessage row = new BaseMessage(Control.PORTFOLIO_TYPE);
            for (FixToken token : part) {
                row.add(new FixTag<>(new FixTags.StringTagDescription(token.tag()), token.getString()));
            }
            positions.add(new Position(row, null));
        }
        return positions;
    }

    @Override
    public BaseTableModel tableModel() {
        return m_tableModel;
    }

    @Override
    public void runInUIThreadQueued(Runnable runnable) {
        // Always posts to the main looper, even from the main thread, so the runnable runs later;
        // runInUIThread below uses the base class's runOnUIThread instead.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void runInUIThread(Runnable runnable) {
        runOnUIThread(runnable);
    }

    @Override
    public void onPortfolio() {
        // Only a PortfolioFragment is told; any other fragment gets nothing.
        if (fragment() instanceof PortfolioFragment) {
            ((PortfolioFragment) fragment()).onPortfolio();
        }
    }

    @Override
    public void cleanup(cylerel.activity.base.IBaseFragment fragment) {
        super.cleanup(fragment);
        // The logic is unbound after the base cleanup has run for the fragment.
        m_logic.unbind();
    }
}
