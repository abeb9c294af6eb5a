/*
 * Hosts the survey web app inside the survey sheet. Its subscription is built from the trigger in
 * the fragment arguments, and dismiss closes whichever dialog fragment hosts it.
 */
package cylerel.activity.customereffortscore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.impact.customereffortscore.ImpactCustomerEffortScoreSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * The customer effort survey web app (CES_and_RATING2) inside BaseCustomerEffortScoreBottomSheet;
 * its argument TRIGGER is the survey's configuration id.
 */
public class CustomerEffortScoreWebAppFragment extends RestWebAppFragment<ImpactCustomerEffortScoreSubscription> {
    public static final String TRIGGER = "cylerel.ces.trigger";

    @Override
    public ImpactCustomerEffortScoreSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        // requireArguments throws when no arguments were set. The sheet always sets them, though
        // the trigger string is null when the sheet itself had no arguments.
        return new ImpactCustomerEffortScoreSubscription(key, requireArguments().getString(TRIGGER));
    }

    /**
     * Closes the survey sheet; userWantsToCompleteApplication tells whether the user finished it.
     */
    public void dismiss(boolean userWantsToCompleteApplication) {
        logger().log(".dismiss: survey " + (userWantsToCompleteApplication ? "completed" : "closed"));
        Fragment parent = getParentFragment();
        // Only a dialog parent, such as the survey sheet, is closed; under any other parent the
        // call only logs. The state-loss variant lets the dismissal run even after the host has
        // saved its state.
        if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismissAllowingStateLoss();
        }
    }

    @Override
    public String loggerName() {
        return "CustomerEffortScoreWebAppFragment";
    }
}
