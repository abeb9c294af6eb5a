package cylerel.impact.dialogs.tradelaunchpad;

import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The Impact trade launchpad sheet, opened from the trade button. Its content is not part of this
 * slice; it shows nothing.
 */
public class ImpactTradeLaunchpadBottomSheet extends TwsBottomSheetDialogFragment {

    public static ImpactTradeLaunchpadBottomSheet newInstance() {
        return new ImpactTradeLaunchpadBottomSheet();
    }
}
