package cylerel.activity.portfolio;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the portfolio pages that list positions; the container's config menu header acts on
 * the page shown.
 */
public abstract class BasePortfolioFragment extends BaseFragment<BaseSubscription> {
}
