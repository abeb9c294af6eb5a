package cylerel.activity.melneno.restapiwebapp.am;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of an in-app web page (the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data"). Only opened by other screens here; it shows nothing of its
 * own.
 */
public class Gen2WebViewActivity extends BaseFragmentActivity {
}
