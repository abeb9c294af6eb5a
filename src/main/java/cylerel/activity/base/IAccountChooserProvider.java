package cylerel.activity.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import cylerel.shared.ui.component.AccountChoicerView;

/**
 * A page that owns an account chooser. A page inside it (a child fragment) reaches the chooser
 * through the upward... helpers, which ask the nearest parent fragment, or else the activity,
 * that provides one.
 */
public interface IAccountChooserProvider {

    /**
     * Whether the page has its own account chooser shown (SHOW) or none (HIDE).
     */
    enum AccountChoicerMode {
        SHOW,
        HIDE
    }

    void showAccountChooserInGUI(boolean show);

    AccountChoicerView getAccountChoicerView();

    default AccountChoicerMode accountChoicerMode() {
        return AccountChoicerMode.SHOW;
    }

    /**
     * Whether the page's own chooser container may be shown at all.
     */
    default boolean accountChoicerContainerVisible() {
        return accountChoicerMode() == AccountChoicerMode.SHOW;
    }

    /**
     * The nearest parent fragment of the fragment, or else its activity, that provides an account
     * chooser; null if none does.
     */
    static IAccountChooserProvider upwardProvider(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (parent instanceof IAccountChooserProvider) {
                return (IAccountChooserProvider) parent;
            }
            parent = parent.getParentFragment();
        }
        final Activity activity = fragment.getActivity();
        return activity instanceof IAccountChooserProvider ? (IAccountChooserProvider) activity : null;
    }

    /**
     * Shows or hides the chooser of the provider above the fragment.
     */
    static void upwardAccountChoicerViewVisibilityControl(Fragment fragment, boolean show) {
        final IAccountChooserProvider provider = upwardProvider(fragment);
        if (provider != null) {
            provider.showAccountChooserInGUI(show);
        }
    }

    /**
     * The chooser view of the provider above the fragment, or null.
     */
    static AccountChoicerView upwardAccountChoicerViewSearch(Fragment fragment) {
        final IAccountChooserProvider provider = upwardProvider(fragment);
        return provider != null ? provider.getAccountChoicerView() : null;
    }
}
