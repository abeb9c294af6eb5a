package cylerel.impact.contractdetails3;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact contract details screen; started with the contract extras the class provider's
 * callers put. Its content is not part of this slice; it opens empty.
 */
public class ContractDetailsActivity3 extends BaseActivity<BaseSubscription> {
}
