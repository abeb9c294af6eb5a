package cylerel.activity.melneno.restapiwebapp.faq;

import cylerel.activity.base.BaseFragmentActivity;

/**
 * Screen of the FAQ web pages (the RestWebAppDataHolder under "cylerel.activity.webapp.url.data").
 * Only opened by other screens here; it shows nothing of its own.
 */
public class FAQWebAppActivity extends BaseFragmentActivity {
}
