package cylerel.impact.app.eventtrader;

import control.Control;

import orders.OrderDataRecord;

/**
 * The sheet of an order on an event contract: such orders are managed in Event Trader, so it is the
 * contract's sheet, which opens Event Trader.
 */
public class EventTraderOrderBottomSheetDialog extends EventTraderContractBottomSheetDialog {

    public static EventTraderOrderBottomSheetDialog newInstance(OrderDataRecord order) {
        final EventTraderOrderBottomSheetDialog dialog = new EventTraderOrderBottomSheetDialog();
        dialog.setArguments(EventTraderContractBottomSheetDialog.newInstance(Control.instance().getRecord(order.conidExch())).getArguments());
        return dialog;
    }
}
