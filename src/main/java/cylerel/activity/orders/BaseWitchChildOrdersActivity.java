package cylerel.activity.orders;

import android.os.Bundle;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseOrderEditFragment;

/**
 * An activity hosting one order fragment, which lists the order's child (attached) orders below
 * its form. The fragment is made by createFragment() on first start and found again in
 * R.id.fragment_container after recreation.
 *
 * @param <T> type of the subscription
 * @param <U> type of the order fragment
 */
public abstract class BaseWitchChildOrdersActivity<T extends BaseSubscription, U extends BaseOrderEditFragment> extends BaseActivity<T> {

    public abstract U createFragment();

    /**
     * The content layout, holding R.id.fragment_container; 0 for a plain container.
     */
    public int contentLayoutId() {
        return 0;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        if (contentLayoutId() != 0) {
            setContentView(contentLayoutId());
        } else {
            final FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }
        if (fragment() == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createFragment()).commitNow();
        }
        // the title bar offers what the order fragment allows (its contract search)
        cylerel.activity.base.ITwsToolbarAccessor.refreshToolbars(getTwsToolbars(), this, fragment());
        // Back leaves through the order fragment, which asks first (dialog 20) when the user changed the order
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                fragment().navigateAway();
            }
        });
    }

    /**
     * The order fragment, or null before it is added.
     */
    @SuppressWarnings("unchecked")
    public U fragment() {
        return (U) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The order fragment's own dialogs (the ticket's 11, 12, 20, 200...) come before the shared ones. */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args) {
        final U fragment = fragment();
        final android.app.Dialog dialog = fragment != null ? fragment.onCreateDialog(id, args, this) : null;
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    /**
     * Opens the contract search from the order screen.
     */
    public abstract void startSearch();
}
