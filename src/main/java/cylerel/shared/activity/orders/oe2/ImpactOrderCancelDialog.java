package cylerel.shared.activity.orders.oe2;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/**
 * The Impact flavour's question before an order is cancelled: "Yes" runs the cancel, "No" keeps
 * the order.
 */
public class ImpactOrderCancelDialog extends AlertDialog {

    public ImpactOrderCancelDialog(Activity activity, int dialogId, Runnable onCancelOrder) {
        super(activity);
        setOwnerActivity(activity);
        setMessage(L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER));
        setButton(BUTTON_POSITIVE, L.getString(R.string.YES), (dialog, which) -> onCancelOrder.run());
        setButton(BUTTON_NEGATIVE, L.getString(R.string.NO), (dialog, which) -> dismiss());
    }
}
