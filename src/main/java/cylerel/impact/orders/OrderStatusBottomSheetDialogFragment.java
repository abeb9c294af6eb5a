package cylerel.impact.orders;

import android.os.Bundle;

import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The status sheet of a swap order (Impact); the caller shows it. Its content is not part of this
 * slice; it shows nothing.
 */
public class OrderStatusBottomSheetDialogFragment extends TwsBottomSheetDialogFragment {

    /**
     * @param args the order the sheet is about, as the caller put it
     */
    public static OrderStatusBottomSheetDialogFragment newInstance(Bundle args) {
        final OrderStatusBottomSheetDialogFragment fragment = new OrderStatusBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
