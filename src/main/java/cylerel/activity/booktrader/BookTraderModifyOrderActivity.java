package cylerel.activity.booktrader;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The BookTrader screen for modifying an order, named by the class provider.
 */
public class BookTraderModifyOrderActivity extends BaseActivity<BaseSubscription> {
}
