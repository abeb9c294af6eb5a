/*
 * Creates a swap order status bottom-sheet fragment from a Bundle of arguments; the caller shows
 * it.
 */
package cylerel.shared.interfaces;

import android.os.Bundle;

import cylerel.shared.ui.TwsBottomSheetDialogFragment;

public interface ISwapOrderStatusProvider {
    TwsBottomSheetDialogFragment startSwapOrderStatus(Bundle args);
}
