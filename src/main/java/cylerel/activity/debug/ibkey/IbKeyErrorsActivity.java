package cylerel.activity.debug.ibkey;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Debug screen for the IB Key errors, opened from the debug screen's IB Key alert.
 */
public class IbKeyErrorsActivity extends BaseActivity<BaseSubscription> {
}
