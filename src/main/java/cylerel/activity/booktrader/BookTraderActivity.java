package cylerel.activity.booktrader;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The BookTrader screen; the post-trade screen starts it with its own arguments.
 */
public class BookTraderActivity extends BaseActivity<BaseSubscription> {
}
