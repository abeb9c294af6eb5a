package cylerel.activity.ibkey;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import control.Control;

import cylerel.app.Client;
import cylerel.app.R;
import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.app.AppStartupParamsMgr;

/**
 * Base of the IB Key screens: the activity shows one host fragment, made by createHostFragment(),
 * which runs the IB Key flow. A start-up mode that needs no login (e.g. a direct debit link) is
 * handed to processNotLoggedInStartupMode() while nobody is logged in.
 *
 * @param <H> type of the host fragment
 */
public abstract class IbKeyActivity<H extends Fragment> extends BaseActivity<BaseSubscription> {

    public abstract H createHostFragment();

    /**
     * The host fragment; useNewArgs asks for one built from fresh arguments. By default the same
     * as createHostFragment().
     */
    public H createHostFragment(boolean useNewArgs) {
        return createHostFragment();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        setupBackPressed();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction().add(R.id.fragment_container, createHostFragment()).commitNow();
        }
        processNotLoggedInStartupModeIfNeeded();
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        processNotLoggedInStartupModeIfNeeded();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (bindToLoginSubscription()) {
            Client.instance().loginSubscription().bind(this);
        }
    }

    @Override
    public void onPauseGuarded() {
        if (bindToLoginSubscription()) {
            Client.instance().loginSubscription().unbind(this);
        }
        super.onPauseGuarded();
    }

    /**
     * Replaces the host fragment with a new one from createHostFragment(useNewArgs).
     */
    public void createAndReplaceHostFragment(FragmentManager fragmentManager, boolean useNewArgs) {
        fragmentManager.beginTransaction().replace(R.id.fragment_container, createHostFragment(useNewArgs)).commitNow();
    }

    /**
     * Runs a start-up mode that needs no login; by default the mode proceeds from this activity.
     */
    public void processNotLoggedInStartupMode(AppStartupParamsMgr.StartupMode mode) {
        mode.proceedInMode(this);
    }

    /**
     * Whether the login subscription is bound to this activity while it is resumed.
     */
    public boolean bindToLoginSubscription() {
        return false;
    }

    /**
     * Back first goes back inside the host fragment's flow, and closes the screen when the flow
     * has no earlier step.
     */
    public void setupBackPressed() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final Fragment host = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (host != null && host.isAdded() && host.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    host.getChildFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    private void processNotLoggedInStartupModeIfNeeded() {
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.currentMode();
        if (mode != null && mode.loginMode() != AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED && !Control.instance().isLoggedIn()) {
            processNotLoggedInStartupMode(mode);
        }
    }
}
