package cylerel.activity.customereffortscore;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import cylerel.app.R;
import cylerel.impact.customereffortscore.CesConfigurationManager;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;


/**
 * The customer effort score survey sheet. It is shown for a trigger (the configuration id, e.g.
 * "367669969" after an order) only when CesConfigurationManager holds a configuration for the
 * trigger that was not shown yet; the sheet shows the survey web app for it
 * (CustomerEffortScoreWebAppFragment).
 */
public class BaseCustomerEffortScoreBottomSheet extends TwsBottomSheetDialogFragment {

    public static final String TAG = "CustomerEffortScoreBottomSheet";
    private static final String TRIGGER = "cylerel.ces.trigger";

    /**
     * Shows the sheet in the fragment manager when the trigger has a configuration not shown yet,
     * and marks the trigger as shown.
     */
    public static void showIfTriggerMatches(String trigger, FragmentManager fragmentManager) {
        if (!CesConfigurationManager.INSTANCE.showForKey(trigger)) {
            return;
        }
        CesConfigurationManager.INSTANCE.markAsShown(trigger);
        final BaseCustomerEffortScoreBottomSheet sheet = new BaseCustomerEffortScoreBottomSheet();
        final Bundle args = new Bundle();
        args.putString(TRIGGER, trigger);
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout holder = new FrameLayout(inflater.getContext());
        holder.setId(R.id.fragment_holder);
        holder.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics()));
        return holder;
    }

    /** The survey web app of the trigger goes into the sheet. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.fragment_holder) == null) {
            final CustomerEffortScoreWebAppFragment survey = new CustomerEffortScoreWebAppFragment();
            final Bundle args = new Bundle();
            args.putString(CustomerEffortScoreWebAppFragment.TRIGGER, getArguments() != null ? getArguments().getString(TRIGGER) : null);
            survey.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_holder, survey).commitNow();
        }
    }
}
