package cylerel.impact.explore.iaportfolio;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IA portfolio page; started with the page's URL in a RestWebAppDataHolder
 * under "cylerel.activity.webapp.url.data". Its content is not part of this slice; it opens
 * empty.
 */
public class IAPortfolioActivity extends BaseActivity<BaseSubscription> {
}
