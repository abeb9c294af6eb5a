/*
 * Declares lookups that return the Class of many screens and fragments, plus a few methods that
 * build a ready Intent for screens that need arguments. Shared code can name a screen through an
 * implementation of this interface without importing the screen's type. The returned Class can
 * then be used to build an Intent or instantiate a fragment. Which concrete classes come back is
 * decided entirely by the implementation.
 */
package cylerel.shared.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cylerel.shared.web.RestWebAppDataHolder;

public interface IClassProvider {
    /**
     * The return type is a raw Class, so callers must cast or pass it to APIs that accept Class.
     * Nothing in the signature limits it to an Activity or Fragment subtype.
     */
    Class getPortfolioContainerFragment();

    Class getScannerActivity();

    Class getQueryContractActivity();

    Class getSelectInstrumentActivity();

    Class getAlertEditActivity();

    Class getConditionEditActivity();

    Class getOrderEditActivity();

    Class getPostTradeExperienceActivity();

    Class getTradeFragment();

    Class getMarketsFragment();

    Class getHomepageFragment();

    Class getBalancesWebAppActivity();

    Class getCarbonOffsetsWebAppActivity();

    Class getIAOpenActivity();

    Class getLoginActivity();

    Class getFullAccessLoginActivity();

    Class getBookTraderActivity();

    Class getMarketsWebAppActivity();

    Class getIBBotActivity();

    Class getFAQWebAppActivity();

    Class getOrdersTradesFragment();

    Class getPortfolioActivity();

    Class getFyiActivity();

    Class getFilterResultActivity();

    Class getEditFiltersActivity();

    Class getContractDetailsActivity();

    Class getOrdersTradesActivity();

    Class getBookTraderOrderEntryActivity();

    Class getBookTraderModifyOrderActivity();

    Class getWelcomeActivity();

    Class getCalendarActivity();

    Class getTaxOptimizerWebActivity();

    Class getWatchlistSyncActivity();

    Class getRecurringInvActivity();

    Class getOptionExerciseListActivity();

    Class getAccountActivity();

    Class getIbKeyLandingActivity();

    Class getIbKeyChallengeActivity();

    Class getIbKeyCustomerVerificationActivity();

    Class getContactUsWebAppActivity();

    Class getMTAIntentHandlingActivity();

    Class getIbKeyChallengeActivitySingleInstance();

    Class getQuotesFragment();

    Class getNewsFragment();

    Class getVideoActivity();

    Class getGen2WebViewActivity();

    Class getFyiIntentHandlingActivity();

    Class getQuotesActivity();

    Class getDeliveryIntentActivity();

    Class getMtaActivity();

    Class getImpactOptionExpirationActivity();

    Class getCloseAllPositionsActivity();

    Class getSelectScannerTypeActivity();

    Class getScannersListActivity();

    Class getImpactExploreWebActivity();

    Class getImpactListWebappActivity();

    Class getSwapHoldingsActivity();

    /**
     * Unlike the Class getters above, these methods build the Intent themselves from the given
     * context. Any extras they need therefore come only from their parameters.
     */
    Intent getTwsFriendReferralActivityIntent(Context context);

    Intent getImpactFriendReferralActivityIntent(Context context);

    Intent getNewsActivityIntent(Context context, RestWebAppDataHolder restWebAppDataHolder);

    Intent getWelcomeActivityIntent(Context context);

    /**
     * Despite lacking an Intent suffix in its name, this returns an Intent built from the nonce,
     * queryParam, exp and mobileNumber strings.
     */
    Intent getIbKeyDebitCardPushPreauthActivity(Context context, String nonce, String queryParam, String exp, String mobileNumber);

    Intent getIbKeySIdEnableUserActivity(Context context, Uri provisioningUri);

    /**
     * This is the only Intent builder here that takes an Activity rather than a plain Context.
     */
    Intent getTradingSettingsActivityIntent(Activity context, Uri provisioningUri);
}
