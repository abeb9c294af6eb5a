package cylerel.shared.util;

import contract.SecType;

import control.Control;
import control.Record;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * Which contract-details tools a contract offers.
 */
public final class ContractDetailsUtils {

    private ContractDetailsUtils() {
    }

    /**
     * The events calendar exists for stocks, where the user has it.
     */
    public static boolean allowedCalendar(SecType secType) {
        return secType == SecType.STK && Control.instance().allowedFeatures().allowCalendar();
    }

    /**
     * The book trader (price ladder) is for single tradable contracts: not for combos or indices.
     */
    public static boolean allowBookTrader(Record record) {
        if (record == null) {
            return false;
        }
        final SecType secType = record.secTypeObj();
        return secType != SecType.BAG && secType != SecType.IND && secType != SecType.UNKNOWN;
    }

    /**
     * The option trader is for contracts with listed options: stocks, indices and futures, but not
     * event contracts.
     */
    public static boolean allowOptionTrader(Record record) {
        if (record == null || record.isEventTrading()) {
            return false;
        }
        final SecType secType = record.secTypeObj();
        return secType == SecType.STK || secType == SecType.IND || secType == SecType.FUT;
    }

    /** The contract lists that contract details page through, by the counter of the opening intent. */
    private static final java.util.Map<Integer, ContractSelectedParcelable[]> s_contractsLists = new java.util.concurrent.ConcurrentHashMap<>();

    /** The list registered for the counter; null when there is none. */
    public static ContractSelectedParcelable[] getContractsListForCDWithId(int counter) {
        return s_contractsLists.get(counter);
    }

    /** The button that opens an event contract in the forecast trader, with its text. */
    public static void setEventTraderBtn(android.widget.TextView button, String text) {
        button.setText(text);
    }

    /** The model's order rows (rows with an order record). */
    public static int getOrdersCount(cylerel.shared.activity.liveorders.LiveOrdersTableModel model) {
        return countOrders(model, status -> true);
    }

    /** The model's filled orders. */
    public static int getFilledOrdersCount(cylerel.shared.activity.liveorders.LiveOrdersTableModel model) {
        return countOrders(model, cylerel.shared.orders.OrderStatus::orderFilled);
    }

    /** The model's orders that still work, so that they can be cancelled. */
    public static int getCancelableOrdersCount(cylerel.shared.activity.liveorders.LiveOrdersTableModel model) {
        return countOrders(model, cylerel.shared.orders.OrderStatus::cancellationAllowed);
    }

    private static int countOrders(cylerel.shared.activity.liveorders.LiveOrdersTableModel model, java.util.function.Predicate<String> status) {
        int count = 0;
        for (Object row : model.rows()) {
            if (row instanceof amc.datamodel.orders.BaseOrderRow && ((amc.datamodel.orders.BaseOrderRow) row).record() != null
                    && status.test(((amc.datamodel.orders.BaseOrderRow) row).record().orderStatus())) {
                count++;
            }
        }
        return count;
    }
}
