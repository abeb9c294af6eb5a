package cylerel.activity.booktrader;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The BookTrader order entry screen, named by the class provider.
 */
public class BookTraderOrderEntryActivity extends BaseActivity<BaseSubscription> {
}
