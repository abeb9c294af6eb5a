package cylerel.impact.explore.iaportfolio;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;

/**
 * The IA portfolio page: the URL of the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data" (the lens page's ia-url-open).
 */
public class IAPortfolioActivity extends Gen2WebViewActivity {
}
