package cylerel.activity.melneno.restapiwebapp.taxlot;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the tax optimizer web app for one contract (the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data"). Only opened by other screens here; it shows nothing of its
 * own.
 */
public class TaxOptimizerWebAppActivity extends BaseFragmentActivity {
}
