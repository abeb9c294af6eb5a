package cylerel.impact.search.scanner;

import android.os.Bundle;

import cylerel.activity.selectcontract.BaseQuoteListContainerFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact lists the contract search shows before anything is typed. It shows nothing.
 */
public class ImpactQuoteListContainerFragment extends BaseQuoteListContainerFragment {

    public static final String ALLOW_INDUSTRY_FILTER_KEY = "cylerel.selectcontract.allow_industry_filter";

    /**
     * The given arguments with whether the lists may be filtered by industry.
     */
    public static Bundle createArguments(Bundle args, boolean allowIndustryFilter) {
        args.putBoolean(ALLOW_INDUSTRY_FILTER_KEY, allowIndustryFilter);
        return args;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
