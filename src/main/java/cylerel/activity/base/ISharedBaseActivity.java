/*
 * Declares activity services shared across screens: async toast snackbars and wizards, a snackbar
 * host view, page-config menu clicks and subscription keys. Async toasts, dialog recreation and
 * wizards are allowed by default.
 */
package cylerel.activity.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cylerel.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicInteger;

import notify.AsyncToastMessage;
import notify.AsyncWizardMessage;

public interface ISharedBaseActivity
    extends IFeedbackActivity {

    boolean isCollapsing();

    void showAsyncToastSnackbar(AsyncToastMessage message);

    default boolean allowAsyncToast() { return true; }

    default boolean allowAsyncDialogRecreate() { return true; }

    default boolean allowAsyncWizard() { return true; }

    void showAsyncWizard(AsyncWizardMessage message);

    Context getContext();

    ViewGroup snackBarView();

    void onPageConfigMenuClick(View v);

    /**
     * Interface fields are implicitly static final, so one counter is shared by every implementer;
     * addAndGet(1) hands out 1, 2, 3 and so on, each value once even across threads.
     */
    AtomicInteger s_counter = new AtomicInteger(0);

    static int getNextActivityCounter() {
        return s_counter.addAndGet(1);
    }

    BaseSubscription.SubscriptionKey createSubscriptionKey();

    default void onReconfigure(Intent changedIntent) {
        // do nothing
    }
}
