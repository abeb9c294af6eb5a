package cylerel.shared.util;

import account.Account;
import account.AccountAnnotateData;
import account.AllocationProperties;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import contract.OptionsWizardMode;
import contract.SecType;

import control.AllowedFeatures;
import control.AppType;
import control.Control;
import control.Record;

import feature.fyi.lib.communication.FYIFields;

import cylerel.activity.portfolio.IPortfolioContainer;
import cylerel.activity.portfolio.PortfolioPageNames;
import cylerel.shared.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ICollapseToFinishedCallback;
import cylerel.shared.activity.base.IRoRwSwitchContextProvider;
import cylerel.shared.activity.base.ISingleFragmentActivity;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.combo.OptionChainComboUtils;
import cylerel.shared.activity.orders.ICanEnableOvernightTrading;
import cylerel.shared.activity.orders.IOrderSizeAcceptor;
import cylerel.shared.activity.root.IRootContainer;
import cylerel.shared.activity.scanners.AScannersManager;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.app.BaseClient;
import cylerel.shared.ccpcloud.WatchlistToCcpStorageMgr;
import cylerel.shared.contractdetails.RecordPreloader;
import cylerel.shared.friendreferral.FriendReferralConfig;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.ILensHelper;
import cylerel.shared.interfaces.IOptionsUserCapabilitiesHelper;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.intro.FeedbackUtils;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.options.OptionsWizardParams;
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder;
import cylerel.shared.orderstrades.OrdersTradesPageType;
import cylerel.shared.orderstrades.OrdersTradesUtils;
import cylerel.shared.persistent.Config;
import cylerel.shared.selectcontract.RedirectTarget;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.uar.UARDataManager;
import cylerel.shared.uar.UserAccessRight;
import cylerel.shared.ui.AccountAnnotateFieldUtil;
import cylerel.shared.web.BaseDisplayRule;
import cylerel.shared.web.FinLensDisplayRule;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import org.json.JSONArray;

import ssoserver.SsoAction;

import utils.BaseUrlLogic;
import utils.FeaturesHelper;
import utils.NamedLogger;
import utils.S;
import utils.TripleData;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

public enum MobileTool {
    /**
     * The tool id is the name of the matching `FYIFields.ToolId` constant rather than a short
     * code, so `getSupportedTools` converts it back through `FYIFields.ToolId.fromString`.
     */
    MTA(FYIFields.ToolId.MTA.name()) {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getMTAIntentHandlingActivity()));
        }

        @Override
        public boolean isSupported() {
            // Impact builds hide this tool, which also drops it from the supported-tool lists
            // built by the static helpers below.
            return !AllowedFeatures.impactBuild();
        }
    },
    PORTFOLIO("prt") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // With a portfolio subscription present, the activity stack is collapsed down to the
            // first `IPortfolioContainer`, which is then switched to the positions page. Returning
            // null then sends `openTool(Uri)` to `runAction`, which is the empty base method for
            // this tool. Without a subscription, a fresh portfolio activity is started on the
            // positions page instead.
            if (SharedFactory.getSubscriptionMgr().portfolioSubscriptionPresent()) {
                SharedFactory.getStackCollapser().collapseTo(
                        activity,
                        o -> isTargetActivityReached((Activity) o),
                        new ICollapseToFinishedCallback() {
                            @Override public void onCollapseDone(Activity newTopActivity, boolean bFinished) {
                                // The page switch happens only when the collapse reports it
                                // finished; otherwise the stack is left as the collapser left it
                                // and nothing else happens.
                                if (bFinished) {
                                    // The cast assumes the finished collapse stopped at an
                                    // activity accepted by `isTargetActivityReached`, which
                                    // requires `IPortfolioContainer`.
                                    switchToPortfolioPage((IPortfolioContainer)newTopActivity);
                                }
                            }

                            @Override
                            public boolean isFinalTaget(Activity activity) {
                                return isTargetActivityReached(activity);
                            }
                        }
                );
                return null;
            }

            return new IntentWrapper(SharedFactory.getPortfolioHelper().getStartIntent(activity, PortfolioPageNames.POSITIONS));
        }

        private boolean isTargetActivityReached(Activity a) {
            return a instanceof IPortfolioContainer;
        }

        private void switchToPortfolioPage(IPortfolioContainer portfolioContainer) {
            portfolioContainer.switchToPortfolioPage(PortfolioPageNames.POSITIONS, false);
        }
    },
    ACCOUNT("acn") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // In the ATWS app the account link is served by `ACCOUNT_BALANCES`, whose method may
            // return null; other apps always get the account activity.
            return isATWS() ?
                    ACCOUNT_BALANCES.getToolStartingIntent(activity, uri, dataProvider) : new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getAccountActivity()));
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // This mirrors the split in `getToolStartingIntent`, so that when `ACCOUNT_BALANCES`
            // returns no intent, its own `runAction` runs. Support is still decided by this
            // constant's default `isSupported`, not by `ACCOUNT_BALANCES.isSupported`.
            if (!isATWS()) {
                super.runAction(activity, uri, dataProvider);
            } else {
                ACCOUNT_BALANCES.runAction(activity, uri, dataProvider);
            }
        }
    },
    ORDERS("ods") {
        // Returning null routes every open through `runAction`, which hands the work to
        // `OrdersTradesUtils`.
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            OrdersTradesUtils.tryOpenOrdersTradesScreen(activity, OrdersTradesPageType.ORDERS, true);
        }

        @Override
        public int startForResultCode() {
            // `openTool(IntentWrapper)` uses a request code above -1 to start the intent with
            // `startActivityForResult`.
            return ActivityRequestCodes.ORDERS_TRADES_LEAF;
        }

        @Override
        public String featureFlagId() {
            // `getToolsFeatureFlags` pairs this id with the current `isSupported` value, which is
            // the default true here.
            return "supportsOdsLink";
        }
    },
    TRADES("tds") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            OrdersTradesUtils.tryOpenOrdersTradesScreen(activity, OrdersTradesPageType.TRADES, true);
        }
    },
    ORDERS_TRADES("trn") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // A null page type is passed, unlike the `ORDERS` and `TRADES` constants, which pass
            // their page explicitly; `OrdersTradesUtils` decides what null opens.
            OrdersTradesUtils.tryOpenOrdersTradesScreen(activity, null, true);
        }

        // This still overrides the base `featureFlagId` without the annotation, because the
        // signature matches.
        public String featureFlagId() {
            return "supportsTransactions";
        }
    },
    CALENDAR("cld") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getCalendarActivity());
            RestWebAppDataHolder rwadh = new RestWebAppDataHolder();
            final URLDataTriplet res = partsOfURL(uri);
            rwadh.relUrl(res.relUrl()).extraParamsFormatted(res.query());
            intent.putExtra("cylerel.activity.webapp.url.data", rwadh);
            IntentWrapper iwr = new IntentWrapper(intent);
            // Always starting a new activity means `openTool(IntentWrapper)` does not set
            // `FLAG_ACTIVITY_SINGLE_TOP` on this intent.
            iwr.m_alwaysStartNewActivity = true;
            return iwr;
        }

        @Override public boolean isSupported() {
            // Both the calendar feature and the ability to request SSO are required.
            return Control.instance().allowedFeatures().allowCalendar() && AllowedFeatures.canRequestSSO();
        }

        @Override
        public String featureFlagId() {
            return "supportsCalendar";
        }
    },
    SCANNERS("scn") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getScannersListActivity()));
        }

        @Override public boolean isSupported() {
            return AScannersManager.allowCloudScanners();
        }
    },
    VIDEO("video") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getVideoActivity());
            List<String> params = getPathSegmentsFromURI(uri);
            if (S.isNotNull(params)) {
                String feedId = params.get(0);
                intent.putExtra("cylerel.activity.video.extra_video_feed_id", feedId);
            }
            return new IntentWrapper(intent);
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowWebNews();
        }
    },
    WATCHLIST("wls") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String openTool(final Activity activity, final Uri uri, final IMobileToolDataProvider dataProvider) {
            List<String> params = getPathSegmentsFromURI(uri);
            final Intent intent = new Intent(activity, SharedFactory.getClassProvider().getQuotesActivity());

            if (AllowedFeatures.impactBuild()) {
                return openTool(activity, new IntentWrapper(intent), uri, dataProvider);
            }

            if (activityIsRoot(activity) && !AllowedFeatures.impactBuild()) {
                runAction(activity, uri, dataProvider);
                return null;
            }

            if (!S.isNull(params)) {
                final String watchId = params.get(0);
                // A result of -1 or below is treated as "watchlist not present locally".
                final int pageIdx = WatchlistToCcpStorageMgr.findPageIdxById(watchId);

                if (pageIdx > -1) {
                    intent.putExtra("cylerel.form.quotes.id_or_name", pageIdx);
                    return openTool(activity, new IntentWrapper(intent), uri, dataProvider);
                }

                // An unknown id is added from the library under the placeholder name "TEMP_NAME".
                // The callback looks the index up again and opens the tool. The method returns
                // null at once, so any message the later `openTool` call produces is discarded.
                WatchlistToCcpStorageMgr.addWatchlistFromLibrary(watchId, "TEMP_NAME", false, () -> {
                    int pageIdx1 = WatchlistToCcpStorageMgr.findPageIdxById(watchId);
                    intent.putExtra("cylerel.form.quotes.id_or_name", pageIdx1);

                    // The library callback may arrive off the main thread, so the start is posted
                    // to the UI thread when needed.
                    BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
                        openTool(activity, new IntentWrapper(intent), uri, dataProvider);
                    });
                });
            } else {
                // Reached only when `getPathSegmentsFromURI` gave no segments; nothing is opened
                // and null is returned.
                s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for WATCHLIST tool with page id info");
            }

            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // This acts only for a root container in a non-impact build. It uses the same lookup
            // as `openTool`, but switches the root's page to the quotes fragment with the index in
            // a `Bundle` instead of starting an activity.
            if (activityIsRoot(activity) && !AllowedFeatures.impactBuild()) {
                List<String> params = getPathSegmentsFromURI(uri);
                final Bundle b = new Bundle();
                if (!S.isNull(params)) {
                    final String watchId = params.get(0);
                    final int pageIdx = WatchlistToCcpStorageMgr.findPageIdxById(watchId);
                    if (pageIdx > -1) {
                        b.putInt("cylerel.form.quotes.id_or_name", pageIdx);
                        ((IRootContainer)activity).switchPage(SharedFactory.getClassProvider().getQuotesFragment(), b);
                    } else {
                        WatchlistToCcpStorageMgr.addWatchlistFromLibrary(watchId, "TEMP_NAME", false, () -> {
                            int pageIdx1 = WatchlistToCcpStorageMgr.findPageIdxById(watchId);
                            b.putInt("cylerel.form.quotes.id_or_name", pageIdx1);

                            // The page switch must happen on the main thread, because the import
                            // callback may not run there.
                            activity.runOnUiThread(() -> ((IRootContainer)activity).switchPage(SharedFactory.getClassProvider().getQuotesFragment(), b));
                        });
                    }
                }
            }
        }

    },
    IBBOT_FYI("fyi") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            IntentWrapper rslt;
            List<String> params = getPathSegmentsFromURI(uri);
            if (!S.isNull(params)) {
                Bundle b = new Bundle();
                String itemId = params.get(0);
                b.putString("itemId", itemId);
                Intent intent = new Intent(activity, SharedFactory.getClassProvider().getIBBotActivity());
                intent.putExtra("cylerel.bot.intent.id", "fyi2");
                intent.putExtra("cylerel.bot.intent.parameters", b);
                intent.putExtra("fyi_bot_start", true);

                rslt = new IntentWrapper(intent);
            } else {
                s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for IBBOT tool. Bad params");
                // A wrapper holding only a message makes `openTool(IntentWrapper)` return that
                // text to the caller instead of starting anything.
                rslt = new IntentWrapper(L.getString(R.string.IBOT_OPEN_INTERNAL_ERROR));
            }
            return rslt;
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowIBBot();
        }

        @Override public IntentWrapper notSupported() {
            // This is used by `openTool(Uri)` when `isSupported` is false; it logs and returns the
            // access-error text.
            s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for IBBOT tool. IBBot not allowed");
            return new IntentWrapper(L.getString(R.string.IBOT_OPEN_ACCESS_ERROR));
        }
    },
    PORTFOLIO_NEWS("ptn") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The URI is ignored: the news activity always opens at the fixed relative URL
            // "feeds/portfolio".
            return new IntentWrapper(
                    SharedFactory.getClassProvider().getNewsActivityIntent(activity, new RestWebAppDataHolder().relUrl("feeds/portfolio")));
        }

        @Override public boolean isSupported() {
            return !AllowedFeatures.impactBuild();
        }
    },
    FEEDBACK("fbk") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        // Overriding `openTool` skips the support check; the path and query go straight to
        // `FeedbackUtils`, and no message is ever returned.
        @Override public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            URLDataTriplet triplet = partsOfURL(uri);
            FeedbackUtils.startFeedback(activity, triplet.relUrl(), triplet.query());
            return null;
        }
    },
    IMPACT_LENS("idb") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            URLDataTriplet triplet = partsOfURL(uri);
            String relUrl = triplet.relUrl();
            String queries = triplet.query();
            if (BaseUtils.isNotNull(queries)) {
                relUrl += ("?" + queries);
            }
            final boolean relUrlNotNull = BaseUtils.isNotNull(relUrl);

            final ILensHelper lensHelper = SharedFactory.getLensHelper();
            Intent intent;
            // The lens settings URL opens the settings screen directly; no relative URL or display
            // rules are added to that intent.
            if (relUrlNotNull && Lens.IMPACT.settingsRelativeURL().equals(relUrl)) {
                intent = lensHelper.getImpLensSettingStartIntent(activity);
            } else {
                intent = lensHelper.getImpLensStartIntent(activity);
                if (relUrlNotNull && AllowedFeatures.impactBuild()) {
                    // In impact builds the lens intent is replaced by one of two web-app
                    // activities, chosen by the "popularLists" prefix; the intent built on the
                    // previous line is discarded.
                    intent = relUrl.startsWith("popularLists") ?
                        new Intent(activity, SharedFactory.getClassProvider().getImpactListWebappActivity()) :
                        new Intent(activity, SharedFactory.getClassProvider().getImpactExploreWebActivity())
                    ;
                }

                if (relUrlNotNull) {
                    // The relative URL is stored in the web-app holder first;
                    // `addDisplayRulesToIntentExtras` then reads that same holder from the intent
                    // and adds the rules, so both end up in one extra.
                    passRelativeURLToIntent(intent, relUrl);

                    List displayRules = dataProvider.getDisplayRules();

                    // This is an exact match, so "disclosure?x=1" (query appended above) does not
                    // gain the long-disclosure rule.
                    if (relUrl.equals("disclosure")) {
                        displayRules = BaseDisplayRule.addRuleToExistingSet(displayRules, BaseDisplayRule.LONG_DISCLOSURE);
                    }
                    if (relUrl.startsWith("share/")) {
                        displayRules = BaseDisplayRule.addRuleToExistingSet(displayRules, BaseDisplayRule.TRANSPARENT_HEADER);
                    }
                    if (relUrl.startsWith("popularLists")) {
                        // The account chooser is turned off for popular lists.
                        intent.putExtra("cylerel.account.chooser_enabled", false);
                    }

                    addDisplayRulesToIntentExtras(intent, displayRules);
                }
            }

            IntentWrapper res = new IntentWrapper(intent);
            res.m_alwaysStartNewActivity = true;
            return res;
        }

        @Override
        public int startForResultCode() {
            // The lens screens are started for a result under `LENS_SETTING`, so the opening
            // activity receives their outcome.
            return ActivityRequestCodes.LENS_SETTING;
        }

        @Override
        public boolean isSupported() {
            // Support depends only on a REST web-app descriptor for the impact lens being present.
            return RestWebAppDescriptor.byType(RestWebAppType.IMPACT_LENS) != null;
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.IMPACT_LENS_OPEN_ACCESS_ERROR));
        }
    },
    FIN_LENS("lens") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // Unlike `IMPACT_LENS`, the query is not appended to the relative URL, and display
            // rules are attached even when the path is empty.
            URLDataTriplet triplet = partsOfURL(uri);
            String relUrl = triplet.relUrl();
            final boolean relUrlNotNull = BaseUtils.isNotNull(relUrl);

            final ILensHelper lensHelper = SharedFactory.getLensHelper();
            Intent intent;
            if (relUrlNotNull && Lens.FIN.settingsRelativeURL().equals(relUrl)) {
                intent = lensHelper.getFinLensSettingStartIntent(activity);
            } else {
                intent = lensHelper.getFinLensStartIntent(activity);

                if (relUrlNotNull) {
                    passRelativeURLToIntent(intent, relUrl);
                }

                List displayRules = dataProvider.getDisplayRules();

                if (relUrlNotNull && relUrl.equals("disclosure")) {
                    displayRules = BaseDisplayRule.addRuleToExistingSet(displayRules, BaseDisplayRule.LONG_DISCLOSURE);
                }

                if (BaseDisplayRule.isRulePresent(FinLensDisplayRule.OPENED_FROM_CD, displayRules)) {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (BaseUtils.isNotNull(lastPathSegment)) {
                        intent.putExtra("cylerel.activity.conidExchange", lastPathSegment);
                    }
                }

                addDisplayRulesToIntentExtras(intent, displayRules);
            }

            IntentWrapper res = new IntentWrapper(intent);
            res.m_alwaysStartNewActivity = true;
            return res;
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowFinLens();
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.FIN_LENS_OPEN_ACCESS_ERROR));
        }

        @Override
        public int startForResultCode() {
            return ActivityRequestCodes.LENS_SETTING;
        }
    },
    FXCONV("fxconv") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The intent comes from the currency-converter helper; the URI and provider are not
            // used.
            return new IntentWrapper(SharedFactory.getCurrencyConverterHelper().getStartIntent(activity));
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowFXConversion();
        }

        @Override
        public boolean fullAuthRequired(List<String> dr) {
            // Returning true makes `openTool(IntentWrapper)` start the converter through
            // `RoRwSwitchLogic.startFullAuthIfNeeded`.
            return true;
        }

        @Override public IntentWrapper notSupported() {
            // Reuses `CONVERT`'s "feature unavailable for account" text.
            return CONVERT.notSupported();
        }

        @Override
        public int startForResultCode() {
            return ActivityRequestCodes.CONVERTER_REQUEST_CODE;
        }
    },
    TRADE("fab") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        // The support check is bypassed. Impact builds, or any non-root activity, show the trade
        // launchpad fragment; a root container switches its page to the trade fragment.
        @Override public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (AllowedFeatures.impactBuild() || !activityIsRoot(activity)) {
                SharedFactory.getTradeLaunchpadHelper().showTradeLaunchpadFragment(activity);
            } else {
                ((IRootContainer)activity).switchPage(SharedFactory.getClassProvider().getTradeFragment(), null);
            }
            return null;
        }
    },
    RELOGIN_LIVE("relogin_live") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        // Only triggers a live relogin on the client; the URI and activity play no part.
        @Override public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            BaseClient.instance().reloginLive();
            return null;
        }
    },
    PHYSICAL_DELIVERY("physdel") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // A fresh activity is always started for the delivery flow, after the full-auth check
            // required below.
            IntentWrapper iwr = new IntentWrapper(BaseUIUtil.createIntent(activity, SharedFactory.getClassProvider().getDeliveryIntentActivity()));
            iwr.m_alwaysStartNewActivity = true;
            return iwr;
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowPhysicalDelivery();
        }

        @Override
        public boolean fullAuthRequired(List<String> dr) {
            // need to switch from read-only to read-write mode
            return true;
        }
    },
    FAQ("faq") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            IntentWrapper iwr = null;
            URLDataTriplet triplet = partsOfURL(uri);
            String relUrl = triplet.relUrl();
            // An empty path leaves `iwr` null. `openTool(Uri)` then calls the empty base
            // `runAction`, so the link silently does nothing apart from the log line.
            if (relUrl.length() > 0) {
                Intent intent = FAQUtils.openFaqPrepareIntent(activity, relUrl, null, dataProvider.getDisplayRules());
                if (intent != null) {
                    iwr = new IntentWrapper(intent);
                    iwr.m_alwaysStartNewActivity = true;
                } else {
                    // `FAQUtils` returned no intent, so the user gets the FAQ error text instead.
                    iwr = new IntentWrapper(L.getString(R.string.FAQ_OPEN_ERROR));
                }
            } else {
                s_logger.err("MobileTool.FAQ can't open FAQ due tag absent");
            }
            return iwr;
        }

        // `open` skips the login check for FAQ links.
        @Override public boolean isLoggedInRequires() {
            return false;
        }
    },
    FYIFAQ(FYIFields.ToolId.FYIFAQ.name()) {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The target URL comes from the server links config under "fyifaq", and the link's own
            // query parameters are forwarded to the FAQ container.
            String fyifaqUrl = Config.INSTANCE.serverLinksUrl("fyifaq");
            Map<String, String> queryMap = BaseUrlLogic.queryMap(uri);

            IntentWrapper iwr;
            if (BaseUtils.isNotNull(fyifaqUrl) && !BaseUtils.isNull(queryMap)) {
                iwr = createFaqContainerIntentKeepUriQuery(activity, fyifaqUrl, dataProvider.getDisplayRules(), queryMap);
            } else {
                // A missing config URL yields the error text without logging; the log line is only
                // written when the URL exists but the query map was rejected.
                if (BaseUtils.isNotNull(fyifaqUrl)) {
                    s_logger.err(String.format("MobileTool->:%s failed to handle \"%s\" ", name(), uri));
                }
                iwr = new IntentWrapper(L.getString(R.string.FAQ_OPEN_ERROR));
            }

            return iwr;
        }
    },
    IBOTTICKET(FYIFields.ToolId.IBOTTICKET.name()) {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Map<String, String> queryMap = BaseUrlLogic.queryMap(uri);
            // This follows the same scheme as `FYIFAQ`, with the server link key "ibotticket" and
            // the same error text.
            String ibotTicketUrl = Config.INSTANCE.serverLinksUrl("ibotticket");

            IntentWrapper iwr;
            if (BaseUtils.isNotNull(ibotTicketUrl) && !BaseUtils.isNull(queryMap)) {
                iwr = createFaqContainerIntentKeepUriQuery(activity, ibotTicketUrl, dataProvider.getDisplayRules(), BaseUrlLogic.queryMap(uri));
            } else {
                if (BaseUtils.isNotNull(ibotTicketUrl)) {
                    s_logger.err(String.format("MobileTool->:%s failed to handle \"%s\" ", name(), uri));
                }
                iwr = new IntentWrapper(L.getString(R.string.FAQ_OPEN_ERROR));
            }

            return iwr;
        }
    },
    REFER("refer") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The referral config builds its start intent from the calling activity.
            return new IntentWrapper(new FriendReferralConfig(activity).getStartIntent());
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.FRIEND_REFERRAL_OPEN_ACCESS_ERROR));
        }

        @Override public boolean isSupported() {
            // `isSupported` has no activity parameter, so availability is checked against the app
            // instance.
            return new FriendReferralConfig(SharedFactory.getTwsApp().instance()).isAvailable();
        }
    },
    NEWS("news") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            final URLDataTriplet triplet = partsOfURL(uri);
            final String res = triplet.relUrl();

            if (res.equals("tradeWorldwide")) {
                return new IntentWrapper(SharedFactory.getTradeWorldwideHelper().getStartIntent(activity));
            }

            // Every other path is handed to the news web app together with the provider's display
            // rules.
            final Intent intent = SharedFactory.getClassProvider().getNewsActivityIntent(activity,
                    new RestWebAppDataHolder().displayRules(dataProvider.getDisplayRules()).relUrl(res));

            IntentWrapper iwr = new IntentWrapper(intent);
            iwr.m_alwaysStartNewActivity = true;
            return iwr;
        }

        @Override public boolean isSupported() {
            return Control.instance().allowedFeatures().allowWebNews() && AllowedFeatures.canRequestSSO();
        }

        @Override
        public String featureFlagId() {
            return "supportsNews";
        }
    },
    CONTRACT_SEARCH("csrch") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The URI is ignored; a plain contract search is started.
            return new IntentWrapper(QueryContractStarter.simpleQueryContractIntent(activity));
        }
    },
    SET_QTY("setqty") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            final String qty = uri.getQueryParameter("size");
            Activity tmp = SharedFactory.topMostActivity();

            if (tmp instanceof IOrderSizeAcceptor) {
                try {
                    ((IOrderSizeAcceptor) tmp).setOrderSize(Double.parseDouble(BaseUtils.notNull(qty)));
                } catch (NumberFormatException e) {
                    // A non-numeric size is logged and otherwise ignored, and the tool returns no
                    // message.
                    s_logger.err("Malformed mobile tool 'setqty' link. Could not parse size. uri=" + uri);
                }
            }
            return null;
        }
    },
    CARBON_OFFSETS("co2") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getCarbonOffsetsWebAppActivity());
            // The new intent has no extras yet, so a fresh holder is created when none comes back.
            RestWebAppDataHolder res = WebHtmlUtil.webAppInitDataFromBundle(intent.getExtras());
            if (res == null) {
                res = new RestWebAppDataHolder();
            }

            final String relUrl = partsOfURL(uri).relUrl();
            res.relUrl(relUrl);

            List displayRules = dataProvider.getDisplayRules();

            // long (full) disclosure needed in case of opening disclosure url
            if (BaseUtils.isNotNull(relUrl) && relUrl.startsWith("disclosure")) {
                displayRules = BaseDisplayRule.addRuleToExistingSet(displayRules, BaseDisplayRule.LONG_DISCLOSURE);
            }

            res.displayRules(displayRules);

            intent.putExtra("cylerel.activity.webapp.url.data", res);
            IntentWrapper iwr = new IntentWrapper(intent);
            iwr.m_alwaysStartNewActivity = true;
            return iwr;
        }

        @Override public boolean isSupported() {
            return AllowedFeatures.allowCarbonOffsets();
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.CARBON_OFFSETS_OPEN_ACCESS_ERROR));
        }

        @Override
        public boolean fullAuthRequired(List<String> dr) {
            // Returning true makes `openTool(IntentWrapper)` start the carbon-offsets web app
            // through `RoRwSwitchLogic.startFullAuthIfNeeded`.
            return true;
        }
    },
    CARBON_OFFSETS_TRANSACTION_HISTORY("co2tx") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // Opens the orders-trades screen on its carbon-transactions page, built as
            // transparent.
            Intent intent = new OrdersTradesIntentBuilder(OrdersTradesPageType.CARBON_TRANSACTIONS).transparent(true).build(activity);
            IntentWrapper iwr = new IntentWrapper(intent);
            return iwr;
        }

        @Override public boolean isSupported() {
            return AllowedFeatures.allowCarbonOffsets();
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.CARBON_OFFSETS_OPEN_ACCESS_ERROR));
        }
    },
    OPTION_EXPIRATION("oep") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Intent intent = new Intent(activity, SharedFactory.getClassProvider().getImpactOptionExpirationActivity());
            return new IntentWrapper(intent);
        }

        @Override
        public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.OPTION_EXPIRATION_NOT_SUPPORTED));
        }

        @Override
        public boolean isSupported() {
            // Only impact builds that allow single-side option trading support this tool.
            return AllowedFeatures.impactBuild() && AllowedFeatures.allowSingleSideOptionTrading();
        }
    },
    OPTION_CHAIN("och") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (!uriPathMissedOrRoot(uri)) {
                return null;
            }

            Intent intent;
            if (AllowedFeatures.impactBuild()) {
                intent = QueryContractStarter.queryContractWithRequiredDerivative(activity, RedirectTarget.OPTIONS, SecType.OPT);
            } else {
                intent = OptionChainComboUtils.createInlineSearchIntentForOptCombo(activity);
                // Non-impact builds open the inline search with the wizard mode set so the chosen
                // option is not added.
                intent.putExtra("cylerel.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.getId());
            }
            return new IntentWrapper(intent);
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // A bare URI was already handled by the intent path, so it is ignored here.
            if (uriPathMissedOrRoot(uri)) {
                return;
            }
            String conidString = uri.getQueryParameter(CONID_QUERY_PARAM);
            // Only impact builds honour `openSettings`; the other branch always passes false.
            boolean openSettings = S.parseBoolean(uri.getQueryParameter("openSettings"));

            if (AllowedFeatures.impactBuild()) {
                // In impact builds with option exercise disabled, the link asks for options
                // permissions instead of opening the chain.
                if (Control.instance().allowedFeatures().disableOptionExercise()) {
                    requestOptionsPermissions(dataProvider);
                } else {
                    openOptionsChain(conidString, openSettings, activity, uri, dataProvider);
                }
            } else { // IB-KR mobile
                openOptionsChain(conidString, false, activity, uri, dataProvider);
            }
        }

        private void openOptionsChain(String conidString, boolean openSettings, Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (BaseUtils.isNotNull(conidString)) {
                // The symbol and security type are fetched first; the chain intent is built in the
                // callback and started through `openTool(IntentWrapper)`, with its message
                // discarded.
                new RecordPreloader(new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE)).preloadRecord(conidString, record -> {
                    Intent intent = AllowedFeatures.impactBuild() ?
                            SharedFactory.getOptionsHelper().getOptionChainIntent(activity, OptionsUtils.SSOptionChainStartParams.prepareParamsRegularMode(record, openSettings)) :
                            SharedFactory.getOptionsHelper().getOptionChainIntent(activity, OptionsUtils.ComboWebAppStartParams.prepareParamsRegularMode(record, openSettings));
                    openTool(activity, new IntentWrapper(intent), uri, dataProvider);
                });
            } else {
                // Without a conid nothing opens and only an error is logged.
                s_logger.err(".OPTION_CHAIN.runAction can't start tool. conid query param was not found");
            }
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.OPTION_CHAIN_NOT_SUPPORTED));
        }

        @Override
        public boolean isSupported() {
            // The tool is supported in either build flavour when that flavour's option feature is
            // allowed.
            return isIBKRMobileOptionChain() || isImpactOptionChain();
        }

        private boolean uriPathMissedOrRoot(final Uri uri) {
            final String p = uri.getPath();
            // Both conditions must hold: the path is null or "/", and the query has no parameters
            // at all.
            return (BaseUtils.isNull(p) || "/".equals(p)) && uri.getQueryParameterNames().isEmpty();
        }

        @Override
        public String featureFlagId() {
            return "supportsNakedOch";
        }
    },
    FUNDAMENTALS("fundamentals") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            URLDataTriplet triplet = partsOfURL(uri);
            String relUrl = triplet.relUrl();

            // A relative path equal to the discover web app's code name is routed to discover
            // instead of fundamentals.
            if (RestWebAppType.DISCOVER.codeName().equals(relUrl)) {
                return getDiscoverStartingIntent(activity, uri);
            } else {
                String sections = null;
                String sectionsSource = null;
                Record record = dataProvider.getRecord();
                if (record != null) {
                    // Section names come from the provider's record and are comma-joined.
                    // `sectionsSource` is "CD" whenever a record exists, even when it has no
                    // section names. With the default provider `getRecord`, both stay null.
                    List sectionsEntry = record.rawCDSectionsNames();
                    if (sectionsEntry != null) {
                        sections = String.join(",", sectionsEntry);
                    }
                    sectionsSource = "CD";
                }
                // The path becomes a "#/" route; for example, "ratios" becomes "#/ratios".
                relUrl = "#/" + relUrl;
                Intent intent = SharedFactory.getFundamentalsHelper().getActivityStartIntent(activity, relUrl, null, sections, null, dataProvider.getTitle(), sectionsSource, triplet.query());
                if (intent == null) {
                    s_logger.err("Can't open webapp url, FUNDAMENTALS webapp descriptor is missing.");
                    // A missing fundamentals descriptor makes the helper return null, which is
                    // reported as the not-supported message.
                    return notSupported();
                }

                return new IntentWrapper(intent);
            }
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.FUNDAMENTALS_WEBAPP_IS_NOT_SUPPORTED));
        }

        @Override public boolean isSupported() {
            return RestWebAppDescriptor.byType(RestWebAppType.FUNDAMENTALS) != null && AllowedFeatures.canRequestSSO();
        }

        private IntentWrapper getDiscoverStartingIntent(Activity activity, Uri uri) {
            // Discover is checked separately because `isSupported` only covers the fundamentals
            // descriptor.
            if (isSupportedDiscover()) {
                return new IntentWrapper(SharedFactory.getDiscoverHelper().getStartIntent(activity, uri.getQueryParameter("container_id")));
            } else {
                return notSupported();
            }
        }

        private boolean isSupportedDiscover() {
            return RestWebAppDescriptor.byType(RestWebAppType.DISCOVER) != null && AllowedFeatures.canRequestSSO();
        }
    },
    OPTION_WIZARD("owiz") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            String conidString = uri.getQueryParameter("conid");
            String secType = uri.getQueryParameter("legSecType");
            String symbol = uri.getQueryParameter("symbol");

            if (AllowedFeatures.impactBuild() && Control.instance().allowedFeatures().disableOptionExercise()) {
                requestOptionsPermissions(dataProvider);
            } else {
                Intent intent;
                if (BaseUtils.isNull(conidString)) {
                    intent = QueryContractStarter.queryContractWithRequiredDerivative(activity, RedirectTarget.OPTIONS_WIZARD, SecType.OPT);
                    openTool(activity, new IntentWrapper(intent), uri, dataProvider);
                } else {
                    intent = SharedFactory.getOptionsHelper().getOptionWizardIntent(activity, new OptionsWizardParams(conidString, secType, symbol));
                    openTool(activity, new IntentWrapper(intent), uri, dataProvider);
                }
            }
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.OPTION_WIZARD_NOT_SUPPORTED));
        }

        @Override
        public boolean isSupported() {
            return Control.instance().allowedFeatures().allowOptionWizard();
        }
    },
    OVERNIGHT_TRADING("overnight") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // Acts on the top-most activity rather than the passed one, and only when that
            // activity can switch to overnight trading.
            Activity tmp = SharedFactory.topMostActivity();

            if (tmp instanceof ICanEnableOvernightTrading) {
                ((ICanEnableOvernightTrading) tmp).switchToOvernightTrading();
            }

            return null;
        }
    },
    MARKETS("mkt") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // In a non-impact root container no intent is built, so `runAction` switches the
            // root's page to markets; everywhere else the markets web app activity starts.
            if (!AllowedFeatures.impactBuild() && activityIsRoot(activity)) {
                return null;
            }
            return new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getMarketsWebAppActivity()));
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (!AllowedFeatures.impactBuild() && activityIsRoot(activity)) {
                ((IRootContainer)activity).switchPage(SharedFactory.getClassProvider().getMarketsFragment(), null);
            }
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.MARKETS_SCREEN_NOT_SUPPORTED));
        }

        @Override public boolean isSupported() {
            // Support requires only the ability to request SSO.
            return AllowedFeatures.canRequestSSO();
        }

        @Override
        public String featureFlagId() {
            return "supportsMarketsPage";
        }
    },
    CONVERT("convert") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (activity instanceof FragmentActivity) {
                SharedFactory.convertCurrencyOrShowDialog(((FragmentActivity)activity).getSupportFragmentManager(), activity, "clspcsh");
            }
            return null;
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(R.string.CONVERT)));
        }
    },
    DEPOSIT("bankTransfer") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public boolean isSupported() {
            // Support is whatever `SharedFactory.allowDepositOrShowDialog` returns, and every
            // supported-tools or feature-flag listing calls it too.
            return SharedFactory.allowDepositOrShowDialog();
        }


        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The null intent above routes every supported open here.
            SharedFactory.depositOrShowDialog(activity);
        }

    },
    ANNOTATE_FIELD("annotateField") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The "id" query parameter selects the annotation to show on the balance page; a link
            // without it only logs an error.
            String id = uri.getQueryParameter("id");
            if(BaseUtils.isNotNull(id)) {
                s_logger.log("opening annotateField bottomsheet for id=" + id, true);
                AccountAnnotateFieldUtil.onAnnotationClick(AccountAnnotateData.create(id), "BalancePage", "");
            } else {
                s_logger.err("annotateField url has no id QueryParameter: " + uri);
            }
            return null;
        }
    },
    ACCOUNT_DEPOSIT("account_deposit") {
        // Behaviour matches `DEPOSIT`, which has no feature flag id; this constant exists under
        // another tool id with its own flag.
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return DEPOSIT.getToolStartingIntent(activity, uri, dataProvider);
        }

        @Override
        public boolean isSupported() {
            return DEPOSIT.isSupported();
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            DEPOSIT.runAction(activity, uri, dataProvider);
        }

        @Override
        public String featureFlagId() {
            return "supportsAccountDeposit";
        }

    },
    ACCOUNT_WITHDRAW("account_withdraw") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public boolean isSupported() {
            // Both SSO capability and the outbound-financial user access right are required.
            return AllowedFeatures.canRequestSSO() && UARDataManager.INSTANCE.checkPermission(UserAccessRight.FINANCIAL_OUTBOUND);
        }

        @Override
        public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The overridden `openTool` bypasses the base support check, so it repeats it here and
            // returns the not-supported text through `openTool(IntentWrapper)`.
            if (!isSupported()) {
                return openTool(activity, notSupported(), uri, dataProvider);
            }
            // The withdraw flow is opened from a URL looked up under the "account_withdraw" links
            // key.
            AssoAuthenticator.requestUrlViaLinksAndProcess(activity, "account_withdraw");
            return null;
        }

        @Override public IntentWrapper notSupported() {
            return new IntentWrapper(L.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(R.string.WITHDRAW)));
        }

        @Override
        public String featureFlagId() {
            return "supportsAccountWithdraw";
        }
    },
    FXCONV_BOTTOMSHEET("fxconvBottomsheet") {
        // Delegates to `CONVERT`, whose intent is null; opening goes through `CONVERT.openTool`
        // below.
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return CONVERT.getToolStartingIntent(activity, uri, dataProvider);
        }

        @Override public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return CONVERT.openTool(activity, uri, dataProvider);
        }

        @Override
        public IntentWrapper notSupported() {
            return CONVERT.notSupported();
        }

        @Override
        public String featureFlagId() {
            return "supportsFxConv";
        }
    },
    CLOSE_POSITION("close_position") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The close-all activity starts only after the full-auth check required below.
            return new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getCloseAllPositionsActivity()));
        }

        @Override
        public boolean fullAuthRequired(List<String> dr) {
            // need to switch from read-only to read-write mode
            return true;
        }

        @Override public boolean isSupported() {
            // Any missing link (feature off, no account, no allocation properties) leaves the
            // result false; only the allocation flag can make it true.
            boolean accountSupport = false;
            if (Control.instance().allowedFeatures().allowCloseAll()) {
                Account account = Control.instance().account();
                if (account != null) {
                    AllocationProperties allocationProperties = account.allocationProperties();
                    if (allocationProperties != null) {
                        accountSupport = allocationProperties.isCloseAllEnabled();
                    }
                }
            }
            return accountSupport;
        }


        @Override
        public String featureFlagId() {
            return "supportsClosePosition";
        }
    },
    ACCOUNT_BALANCES("balances") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // An activity that is not a root single-fragment activity hosting a portfolio
            // container gets the balances web app, when that page is enabled. A root portfolio
            // gets null, so `runAction` switches its page in place. If the page is disabled, both
            // paths do nothing.
            if (!activityIsRoot(activity) || !(activity instanceof ISingleFragmentActivity)
                    || !(((ISingleFragmentActivity)activity).getFragment() instanceof IPortfolioContainer)) {
                if (SharedFactory.getPortfolioHelper().isPageEnabled(PortfolioPageNames.BALANCES)) {
                    return new IntentWrapper(new Intent(activity, SharedFactory.getClassProvider().getBalancesWebAppActivity()));
                }
            }
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            if (activityIsRoot(activity) && (activity instanceof ISingleFragmentActivity)) {
                if (SharedFactory.getPortfolioHelper().isPageEnabled(PortfolioPageNames.BALANCES)) {
                    // The balances page is switched inside the portfolio fragment rather than by
                    // starting an activity.
                    final Fragment f = ((ISingleFragmentActivity) activity).getFragment();
                    if (f instanceof IPortfolioContainer) {
                        ((IPortfolioContainer) f).switchToPortfolioPage(PortfolioPageNames.BALANCES, true);
                    }
                }
            }
        }

        @Override
        public boolean isSupported() {
            // Only the ATWS app supports balances, which is also why `ACCOUNT` delegates here only
            // in that app.
            return isATWS();
        }

        @Override
        public String featureFlagId() {
            return "supportsBalances";
        }
    },
    FORECAST_TRADER("et") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The event trader is opened in a browser through an SSO action; no intent is started
            // by `openTool`.
            AssoAuthenticator.openBrowser(activity, SsoAction.eventTrader());
        }

        @Override public boolean isSupported()  {
            return Control.instance().allowedFeatures().eventContractsAllowed();
        }

        @Override
        public String featureFlagId() {
            Integer state = FeaturesHelper.instance().forecastTraderState();
            // Only a state of 1 or 2 reports "supportsForecastTrader"; null, zero, negative or
            // larger values report "supportsEventTrader". For example, state 3 gives
            // "supportsEventTrader".
            return state != null && state > 0 && state <= 2 ? "supportsForecastTrader" : "supportsEventTrader" ;
        }
    },
    STOCK_SCANNERS("stk_scn"){
        @Override public IntentWrapper getToolStartingIntent(final Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }
        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The scanners helper starts the stock scanner itself, since no intent is returned
            // above.
            SharedFactory.getScannersHelper().startStockScanner(activity);
        }


        @Override public boolean isSupported()  {
            return Control.instance().allowedFeatures().allowStockScanners();
        }

        @Override
        public String featureFlagId() {
            return "supportsStkScn";
        }
    },
    OPTION_ANALYSIS("optAnalysis") {
        @Override
        public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String featureFlagId() {
            return "supportsOptAnalysis";
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            final String conidString = uri.getQueryParameter("conid");
            try {
                // A missing "conid" reaches `parseInt` as null, which also throws
                // `NumberFormatException`, so both a missing and a malformed value are logged and
                // ignored.
                final int conid = Integer.parseInt(conidString);
                SharedFactory.getOptAnalysisHelper().startActivity(activity, conid);

            } catch (NumberFormatException nfe) {
                s_logger.err(".optAnalysis.runAction can't parse string: " + conidString + " to integer");
            }
        }

        @Override
        public boolean isSupported() {
            // Support needs both the options-analysis feature and SSO capability.
            return FeaturesHelper.instance().allowOptAnalysis() && AllowedFeatures.canRequestSSO();
        }
    },
    IA_DISCLOSURE("open_ia_disclosure") {
        @Override
        public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public String featureFlagId() {
            return "supportsOpenIaDisclosure";
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            // The disclosure helper needs a `FragmentActivity`; other activities make this a
            // no-op.
            if (!(activity instanceof FragmentActivity)) {
                return;
            }
            final String disclosureSource = uri.getQueryParameter("source");
            SharedFactory.getIADisclosureHelper().startActivity((FragmentActivity) activity, disclosureSource);
        }
    },
    OPEN_ORDER_ENTRY("open_order_entry") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return FeaturesHelper.instance().allowOpenOrderEntry();
        }

        @Override
        public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            String conidString = uri.getQueryParameter("conid");
            if (BaseUtils.isNotNull(conidString)) {
                // The impact trade-eligibility flag is loaded with symbol and security type,
                // because the callback needs it to decide between the unsupported sheet and order
                // entry.
                new RecordPreloader(new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE, MktDataField.IMPACT_TRADE_ELIGIBLE)).preloadRecord(conidString, record -> {
                    if (AllowedFeatures.impactBuild() && !record.impactTradeEligible()) {
                        SharedFactory.getUnsupportedBottomSheetHelper().showDialog((FragmentActivity)activity, record);
                    } else {
                        Intent intent = new Intent(activity, SharedFactory.getClassProvider().getOrderEditActivity());
                        intent.putExtra("cylerel.contractdetails.data", ContractSelectedParcelable.createFromRecord(record));
                        String sideString = uri.getQueryParameter("side");
                        if (BaseUtils.isNotNull(sideString)) {
                            // Only the first character of "side" is used, upper-cased; for
                            // example, side=buy gives 'B'.
                            char side = Character.toUpperCase(sideString.charAt(0));
                            intent.putExtra("cylerel.act.contractdetails.orderSide", side);
                        } else {
                            s_logger.warning(".OPEN_ORDER_ENTRY.runAction side param was not found, Order Entry will be opened with default side");
                        }
                        // open read-write If read-only
                        RoRwSwitchLogic.startActivityRwMode((IRoRwSwitchContextProvider) activity, intent, null);
                    }
                });
            } else {
                s_logger.err(".OPEN_ORDER_ENTRY.runAction can't start tool. conid query param was not found");
            }
        }
    },
    IB_KEY_SESSION_ID_ENABLE_USER("qr-codes") {
        @Override
        public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
            Intent intent;
            // The class provider builds the intent from the whole URI; a null result means it
            // could not produce one.
            if( ( intent = SharedFactory.getClassProvider().getIbKeySIdEnableUserActivity( activity, uri ) ) != null ) {
                return new IntentWrapper( intent );
            }

            s_logger
                    .err( ".IB_KEY_SESSION_ID_ENABLE_USER.getToolStartingIntent(...) - Failed to generate starting Intent from incoming Uri." );

            // The error text is the white-labeled form of the no-session message, with the given
            // placeholder argument.
            final String _msg = L
                    .getWhiteLabeledString( R.string.IBKEY_ENABLEUSER_SESSIONID_NOSESSIONID , "${keyApp}" );

            return new IntentWrapper( _msg );
        }

        @Override
        public String featureFlagId() {
            return "supportQRActivate";
        }
    },
    DIRECT_DEBIT("ibkey") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, MobileTool.IMobileToolDataProvider dataProvider) {
            // not supposed to be used, because of overriding needed part in runAction
            return null;
        }

        @Override
        public boolean isSupported() {
            return DirectDebitUtils.isWebAppIntegrationAllowed();
        }

        @Override
        public void runAction(Activity activity, Uri uri, MobileTool.IMobileToolDataProvider dataProvider) {
            final URLDataTriplet triplet = partsOfURL(uri);
            String relativeUrl = triplet.relUrl();
            if ("dd".equals(relativeUrl)) {
                final DirectDebitUtils.DDTransactionsData transactionData = DirectDebitUtils.getTransactionData(BaseUrlLogic.queryMap(uri));
                // The reported URI is the incoming one with `entryPoint=webApp` appended; it is
                // used both for the notification and the entry-point report.
                final Uri entryUri = uri.buildUpon().appendQueryParameter("entryPoint", "webApp").build();

                // The direct debit screen opens directly only when no in-app notification was
                // shown; the entry point is reported either way.
                if (!DirectDebitUtils.showInAppNotification(activity, entryUri, transactionData, s_logger)) {
                    DirectDebitUtils.openDirectDebitScreen(activity, transactionData);
                }

                DirectDebitUtils.reportEntryPoint(entryUri, s_logger);
            }
        }

        @Override
        public String featureFlagId() {
            return "ibkey_dd_auth";
        }

        @Override
        public boolean isLoggedInRequires() {
            // `open` skips the login check for this tool.
            return false;
        }
    },
    DISCLOSURES("disclosures") {
        @Override public IntentWrapper getToolStartingIntent(Activity activity, Uri uri, MobileTool.IMobileToolDataProvider dataProvider) {
            URLDataTriplet triplet = partsOfURL(uri);
            // The relative path and query go to the disclosures helper's start intent.
            return new IntentWrapper(SharedFactory.getDisclosuresHelper().getStartIntent(activity, triplet.relUrl(), triplet.query()));
        }

        @Override public boolean isSupported() {
            return AllowedFeatures.canRequestSSO();
        }

        @Override
        public String featureFlagId() {
            return "supportsDisclosures";
        }
    };

    /**
     * This is the value matched against the URI host in `getMobileToolByToolId`, and the string
     * put in the started intent's tool extra.
     */
    private final String m_toolId;

    /**
     * This query key carries the contract id that `OPTION_CHAIN` reads.
     */
    public static final String CONID_QUERY_PARAM = "conid";

    /**
     * A non-null wrapper is started or reported; null tells `openTool(Uri)` to call `runAction`
     * instead.
     */
    public abstract IntentWrapper getToolStartingIntent(Activity activity, Uri uri, IMobileToolDataProvider dataProvider);

    public IntentWrapper notSupported() {
        // The default not-supported text includes this tool's id.
        return new IntentWrapper(L.getString(R.string.MOBILETOOL_IS_NOT_SUPPORTED, toolId()));
    }

    /**
     * Empty by default, so a tool that returns a null intent without overriding this does nothing
     * when opened.
     */
    public void runAction(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {

    }

    public boolean isSupported() {
        return true;
    }

    /** @return if return value == true, then need to be logged in app to allow this tool working. */
    public boolean isLoggedInRequires() {
        // The base requires login; `open` returns the please-login text when the client is not
        // logged in.
        return true;
    }

    /**
     * True routes the intent start through `RoRwSwitchLogic.startFullAuthIfNeeded` in
     * `openTool(IntentWrapper)`.
     */
    public boolean fullAuthRequired(List<String> dr) {
        return false;
    }

    public int startForResultCode() {
        // Minus one means a plain `startActivity`; any value above -1 is passed to
        // `startActivityForResult`.
        return -1;
    }

    public String toolId() {    return m_toolId; }

    public String url() {
        return "tws://" + m_toolId;
    }

    MobileTool(String toolId) {
        m_toolId = toolId;
    }

    /**
     * Each constructor fills exactly one of intent and message. `openTool(IntentWrapper)` starts
     * the intent when present and otherwise returns the message.
     */
    public static class IntentWrapper {
        public final Intent m_intent;
        public final String m_errorMessage;
        /**
         * Defaults to false, which makes `openTool(IntentWrapper)` set `FLAG_ACTIVITY_SINGLE_TOP`;
         * tools set it to true to always start a new instance.
         */
        public boolean m_alwaysStartNewActivity;

        public IntentWrapper(Intent intent) {
            this.m_intent = intent;
            this.m_errorMessage = null;
        }

        public IntentWrapper(String msg) {
            this.m_intent = null;
            this.m_errorMessage = msg;
        }
    }

    /**
     * Supplies context from the caller. The display rules feed several web-app tools and
     * `fullAuthRequired`. The default null record and subscription make `FUNDAMENTALS` send no
     * sections and `requestOptionsPermissions` do nothing.
     */
    public interface IMobileToolDataProvider {
        String getTitle();
        List getDisplayRules();

        default Record getRecord() {
            return null;
        }

        default BaseSubscription getSubscription() {
            return null;
        }
    }

    public final String open(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
        // A logged-out user gets the please-login text and no telemetry event. Tools that do not
        // need login skip the check; in both cases the event is sent with the full URI string
        // before `openTool`.
        if (isLoggedInRequires()) {
            if (!control.Control.instance().isLoggedIn()) {
                return L.getString( R.string.PLEASE_LOGIN );
            }
            control.Control
                    .instance()
                    .getTelemetryManager()
                    .sendMobileToolOpenEvent( uri.toString() );
            return openTool(activity, uri, dataProvider);
        }
        control.Control
                .instance()
                .getTelemetryManager()
                .sendMobileToolOpenEvent( uri.toString() );
        return openTool(activity, uri, dataProvider);
    }

    /**
     * Opens the tool: starts its intent, or runs its action when there is no intent.
     * @param activity the activity the tool is opened from
     * @param uri - containing additional parameters
     * @param dataProvider as interface with tool parameters
     * @return message to be reported to the user, or null
     */
    public String openTool(Activity activity, Uri uri, IMobileToolDataProvider dataProvider) {
        IntentWrapper intent = null;
        if (isSupported()) {
            intent = getToolStartingIntent(activity, uri, dataProvider);
            // A supported tool with no intent is handled entirely by `runAction`, and null is
            // returned. An unsupported tool's `notSupported` wrapper still goes through
            // `openTool(IntentWrapper)` so that its message comes back.
            if (intent == null) {
                runAction(activity, uri, dataProvider);
                return null;
            }
        } else {
            intent = notSupported();
        }
        return openTool(activity, intent, uri, dataProvider);
    }

    public String openTool(Activity activity, IntentWrapper intent, Uri uri, IMobileToolDataProvider dataProvider) {
         String msg = null;
        // The intent is decorated before starting: single-top unless a new activity is forced,
        // action MAIN, tool id, not opened in root, transparent, plus the raw query and URI user
        // info when present.
        if (intent.m_intent != null) {
            if (!intent.m_alwaysStartNewActivity) {
                // `setFlags` replaces any flags the tool already set on the intent, rather than
                // adding to them.
                intent.m_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            intent.m_intent.setAction(Intent.ACTION_MAIN);
            intent.m_intent.putExtra("cylerel.tws.link.tool", toolId());
            intent.m_intent.putExtra("open_in_root", false);
            intent.m_intent.putExtra("cylerel.activity.transparent", true);

            String query = uri.getQuery();
            if (BaseUtils.isNotNull(query)) {
                intent.m_intent.putExtra("cylerel.uri.query", query);
            }
            String userInfo = uri.getUserInfo();
            if (BaseUtils.isNotNull(userInfo)) {
                intent.m_intent.putExtra("cylerel.uri.conidex", userInfo);
            }

            final int startActivityForResultCode = startForResultCode();

            IBaseCallBack toolStarter;
            // A positive or zero request code starts for a result, which needs the context to be
            // an `Activity`; otherwise a plain start on the context is used.
            if (startActivityForResultCode > -1) {
                toolStarter = ctx -> {
                    Activity a = (Activity)ctx;
                    a.startActivityForResult(intent.m_intent, startActivityForResultCode);
                };
            } else {
                toolStarter = ctx -> ((Context) ctx).startActivity(intent.m_intent);
            }

            // `dataProvider` is dereferenced here, so any caller reaching this point with an
            // intent must pass a provider. When full auth is needed, the start is handed to
            // `RoRwSwitchLogic`, which may run it later.
            if (fullAuthRequired(dataProvider.getDisplayRules())) {
                RoRwSwitchLogic.startFullAuthIfNeeded(activity, null, toolStarter);
            } else {
                toolStarter.done(activity);
            }
        } else {
            // The wrapper's message is returned for display; a wrapper built with a null intent
            // returns null here.
            msg = intent.m_errorMessage;
            s_logger.err("MobileTool.openTool(...) doesn't do anything, because MobileTool.getToolStartingIntent(...) returned null. toolId = " + toolId());
        }

        return msg;
    }

    public static MobileTool getMobileToolByURI(Uri uri) {
        return getMobileToolByToolId(uri.getHost());
    }

    public static MobileTool getMobileToolByToolId(String toolId) {
        // A linear scan in declaration order returns the first match, or null when no constant
        // matches.
        for (MobileTool tool: MobileTool.values()) {
            if (S.equalsIgnoreCase(tool.toolId(), toolId)) {
                return tool;
            }
        }

        return null;
    }

    public static JSONArray getJSONArrayOfSupportedTools() {
        final JSONArray list = new JSONArray();
        // The result holds the ids of every tool whose `isSupported` is true at call time, in
        // declaration order; each check runs once per call.
        for (MobileTool type: values()) {
            if (type.isSupported()) {
                list.put(type.toolId());
            }
        }
        return list;
    }

    public static List<FYIFields.ToolId> getSupportedTools() {
        final List<FYIFields.ToolId> list = new ArrayList<>();
        for (MobileTool type: values()) {
            if (type.isSupported()) {
                // Tool ids with no `FYIFields.ToolId` counterpart come back as `INVALID` and are
                // left out.
                FYIFields.ToolId toolId = FYIFields.ToolId.fromString(type.toolId());
                if (toolId != FYIFields.ToolId.INVALID) {
                    list.add(toolId);
                }
            }
        }
        return list;
    }

    public static Stream<Pair<String, Boolean>> getToolsFeatureFlags() {
        // Tools without a feature flag id are skipped. The stream is lazy, so `featureFlagId` and
        // `isSupported` run when it is consumed, and `featureFlagId` runs twice per kept tool.
        return Arrays.stream(values())
                .filter(each -> BaseUtils.isNotNull(each.featureFlagId()))
                .map(each -> new Pair<>(each.featureFlagId(), each.isSupported()));
    }

    private static List<String> getPathSegmentsFromURI(Uri uri) {
        final List<String> breakupList;
        // A null URI is logged and yields null, which callers test before reading the first
        // segment.
        if (uri == null) {
            breakupList = null;
            s_logger.err("MobileTool.WATCHLIST.getPathSegmentsFromURI no params to create intent");
        } else {
            breakupList = uri.getPathSegments();
        }
        return breakupList;
    }

    /**
     * Holds relUrl, query and anchor, in that order; the first two accessors pass their values
     * through `BaseUtils.notNull`, and the anchor has no accessor here.
     */
    public static class URLDataTriplet extends TripleData<String, String, String> {

        public URLDataTriplet(String valOne, String valTwo, String valThree) {
            super(valOne, valTwo, valThree);
        }

        public String relUrl() {
            return BaseUtils.notNull(super.valOne());
        }

        public String query() {
            return BaseUtils.notNull(super.valTwo());
        }
    }

    public static URLDataTriplet partsOfURL(Uri url) {
        String query = url.getQuery();
        String relUrl = url.getPath();
        // Only one leading slash is removed, so "//a" becomes "/a".
        if (relUrl != null && relUrl.startsWith("/")) {
            relUrl = relUrl.substring(1);
        }

        String anchor = null;
        // the anchor is the raw text after the first '#'
        String sUrl = url.toString();
        // The anchor is taken from the full string after the first '#'.
        int iFragment = sUrl.indexOf("#");
        if (iFragment > -1) {
            iFragment++;
            // A trailing '#' with nothing after it leaves the anchor null.
            if (iFragment < sUrl.length()) {
                anchor = sUrl.substring(iFragment);
            }
        }

        return new URLDataTriplet(relUrl, query, anchor);
    }

    private static void addDisplayRulesToIntentExtras(Intent intent, List displayRules) {
        // The existing web-app holder is reused when present, so a relative URL stored earlier by
        // `passRelativeURLToIntent` is kept alongside the rules.
        RestWebAppDataHolder rwadh = intent.getParcelableExtra("cylerel.activity.webapp.url.data");
        if (rwadh == null) {
            rwadh = new RestWebAppDataHolder();
        }
        intent.putExtra("cylerel.activity.webapp.url.data", rwadh.displayRules(displayRules));
    }

    private static IntentWrapper createFaqContainerIntentKeepUriQuery(
            Activity activity, String url, List displayRules, Map<String, String> queryArgs) {
        // The FAQ container receives the URL, display rules and the link's query map, and always
        // starts as a new activity.
        Intent intent = FAQUtils.openFaqContainerIntent(activity, url, null, displayRules, queryArgs);
        IntentWrapper iwr = new IntentWrapper(intent);
        iwr.m_alwaysStartNewActivity = true;
        return iwr;
    }

    private static final ILog s_logger = new NamedLogger("MobileTool");

    private static void requestOptionsPermissions(IMobileToolDataProvider dataProvider) {
        // Nothing happens unless the provider's subscription implements
        // `IOptionsUserCapabilitiesHelper`; the default provider returns null.
        BaseSubscription subscription = dataProvider.getSubscription();
        if (subscription instanceof IOptionsUserCapabilitiesHelper) {
            ((IOptionsUserCapabilitiesHelper)subscription).requestOptionsPermissionsWithAccountSelectionIfNeeded();
        }
    }

    private static void passRelativeURLToIntent(Intent intent, String url) {
        // The intent's extras are checked for an existing holder first. A new holder is put into
        // the intent only when none exists; an existing one has its relative URL changed in place.
        RestWebAppDataHolder res = WebHtmlUtil.webAppInitDataFromBundle(intent.getExtras());
        if (res == null) {
            res = new RestWebAppDataHolder();
            intent.putExtra("cylerel.activity.webapp.url.data", res);
        }
        res.relUrl(url);
    }

    private static boolean activityIsRoot(Activity activity) {
        // Root status means the activity implements `IRootContainer`; several tools then switch
        // pages in place rather than starting activities.
        return (activity instanceof IRootContainer);
    }

    private static boolean isATWS() {
        return AppType.currentApp() == AppType.ATWS;
    }


    private static boolean isIBKRMobileOptionChain() {
        // Non-impact builds support the option chain when option exercise is allowed.
        return !AllowedFeatures.impactBuild() && Control.instance().allowedFeatures().allowOptionExercise();
    }

    private static boolean isImpactOptionChain() {
        // Impact builds support the option chain when single-side option trading is allowed, the
        // same rule as `OPTION_EXPIRATION`.
        return AllowedFeatures.impactBuild() && AllowedFeatures.allowSingleSideOptionTrading();
    }

    public String featureFlagId() {
        // Null keeps a tool out of `getToolsFeatureFlags`; constants override this to report a
        // flag.
        return null;
    }
}
