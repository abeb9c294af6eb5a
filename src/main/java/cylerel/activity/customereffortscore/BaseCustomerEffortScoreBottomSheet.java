package cylerel.activity.customereffortscore;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cylerel.impact.customereffortscore.CesConfigurationManager;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

import org.json.JSONObject;

/**
 * The customer effort score survey sheet. It is shown for a trigger (the configuration id, e.g.
 * "367669969" after an order) only when CesConfigurationManager holds a configuration for the
 * trigger that was not shown yet; the sheet shows the configuration's question.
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

    /** The trigger (configuration id) the sheet was shown for. */
    private String trigger() {
        final Bundle args = getArguments();
        return args != null ? args.getString(TRIGGER) : null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView question = new TextView(inflater.getContext());
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        question.setPadding(padding, padding, padding, padding);
        final String trigger = trigger();
        final JSONObject configuration = trigger != null ? CesConfigurationManager.INSTANCE.getConfigurationById(trigger) : null;
        final JSONObject questionJson = configuration != null ? configuration.optJSONObject("question") : null;
        question.setText(questionJson != null ? questionJson.optString("text") : "");
        return question;
    }
}
