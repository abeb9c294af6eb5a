package cylerel.activity.portfolio.ia;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;

/**
 * Opens an IA account: the invest page that the sign-on gives, in the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data".
 */
public class IAOpenAccountActivity extends Gen2WebViewActivity {
}
