package cylerel.impact.converter;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the steps of the Impact currency converter: choosing the "to" currency, the "from"
 * currency, the amount, and the post-trade step. The steps keep no state of their own: they show
 * the activity's ImpactConverterSubscription and redraw from it in refreshData().
 */
public abstract class ImpactConverterBaseFragment extends BaseFragment<BaseSubscription> {

    /**
     * The step a fragment stands for.
     */
    public enum Type {
        TO,
        FROM,
        CONVERT,
        POST
    }

    public abstract Type type();

    /** The step's title, shown in the title bar. */
    public abstract String title();

    /** Redraws the step from the converter's subscription. */
    public abstract void refreshData();

    /**
     * Whether the collapsible title bar is expanded over this step; null leaves it as it is.
     */
    public Boolean toolbarExpanded() {
        return Boolean.TRUE;
    }

    @Override
    public String getTitle() {
        return title();
    }

    /** The steps use the activity's subscription. */
    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        refreshData();
    }

    public ImpactCurrencyConverterActivity converterActivity() {
        return (ImpactCurrencyConverterActivity) requireActivity();
    }

    public ImpactConverterSubscription converterSubscription() {
        return converterActivity().getSubscription();
    }
}
