package cylerel.activity.contractdetails2;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The legacy (second generation) contract details screen, used when contract details 4 is off.
 */
public class ContractDetailsActivity2 extends BaseActivity<BaseSubscription> {
}
