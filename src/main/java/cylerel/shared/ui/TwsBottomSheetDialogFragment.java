package cylerel.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.connection.util.ILog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.IRoRwSwitchContextProvider;
import cylerel.shared.activity.base.RoRwSwitchLogic;

import utils.NamedLogger;

/**
 * Base of the app's bottom sheets: subclasses build their content in onCreateViewGuarded, which
 * is skipped while the host activity is finishing.
 */
public class TwsBottomSheetDialogFragment extends BottomSheetDialogFragment implements IRoRwSwitchContextProvider {

    private ILog m_logger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return onCreateViewGuarded(inflater, container, savedInstanceState);
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public ILog logger() {
        if (m_logger == null) {
            m_logger = new NamedLogger(loggerName());
        }
        return m_logger;
    }

    /** The subscription this sheet already holds, or null; sheets with one override this. */
    public BaseSubscription locateSubscription() {
        return null;
    }

    /** The key of the sheet's subscription: its class name. */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return new BaseSubscription.SubscriptionKey(getClass().getName());
    }

    /** Sheets keep no files, so a change of the storage permission does not concern them. */
    public void storagePermissionsChanged(boolean storagePermissionsGiven) {
    }

    /** The activity the sheet is shown over, or null when detached. */
    @Override
    public android.app.Activity activity() {
        return getActivity();
    }

    /** Starts screens that need read-write access from the sheet's activity. */
    public RoRwSwitchLogic roRwSwitchLogic() {
        return new RoRwSwitchLogic(this);
    }
}
