package cylerel.activity.melneno.restapiwebapp.faq;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;

/**
 * Screen of the FAQ web pages: the page that the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data" names (the FAQ base URL and the tag).
 */
public class FAQWebAppActivity extends Gen2WebViewActivity {
}
