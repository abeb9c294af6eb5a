package cylerel.activity.promotion;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The bottom sheet of a promotion the user opened from a push notification. It shows nothing.
 */
public class PromotionBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "PromotionBottomSheetDialogFragment";

    public static void show(FragmentManager fragmentManager) {
        new PromotionBottomSheetDialogFragment().show(fragmentManager, TAG);
    }
}
