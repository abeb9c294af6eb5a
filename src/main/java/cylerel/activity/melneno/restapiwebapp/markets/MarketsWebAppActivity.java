package cylerel.activity.melneno.restapiwebapp.markets;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the markets web app. Only opened by other screens here; it shows nothing of its own.
 */
public class MarketsWebAppActivity extends BaseFragmentActivity {
}
