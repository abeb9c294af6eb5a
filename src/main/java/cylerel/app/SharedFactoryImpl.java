/*
 * Supplies shared and platform-neutral code with the app's concrete classes, intents, dialogs and
 * singletons through four factory interfaces: ISharedFactory, IIbPushFactory, IKeyModuleFactory
 * and ICommonFactory. Helper objects are built as fields when the factory is constructed, and
 * plain getters hand them out, so a caller keeps receiving the same helper instance. Many helpers
 * choose between two screen variants by calling AllowedFeatures.impactBuild() on every call, not
 * once at construction, so the flag is read each time a screen is requested. The remaining methods
 * forward to app singletons such as TwsApp, TwsPlatform, Client, Control and SubscriptionMgr, so
 * their results depend on those singletons having been set up.
 */
package cylerel.app;

import AlvoVik.IPlatformAccessor;
import AlvoVik.KeyCallbackError;
import AlvoVik.PhoneType;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.connection.util.BaseUtils;
import com.connection.util.IIbPushFactory;
import com.connection.util.ISecurityProvider;
import com.ib.factory.IKeyModuleFactory;
import com.ib.ibkey.BaseIbKeyError;
import com.ib.utils.ICommonFactory;
import com.ib.utils.IbCommonUtils;
import com.ibpush.service.IPushScheduledJob;
import com.ibpush.service.PushConnectionHandler;

import contract.SecType;

import control.AllowedFeatures;
import control.Control;
import control.Record;

import cylerel.activity.account.AccountActivity;
import cylerel.activity.alerts.AlertEditActivity;
import cylerel.activity.alerts.ConditionEditActivity;
import cylerel.activity.base.ActivityStackCollapser;
import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.INavigationDrawer;
import cylerel.activity.booktrader.BookTraderActivity;
import cylerel.activity.booktrader.BookTraderModifyOrderActivity;
import cylerel.activity.booktrader.BookTraderOrderEntryActivity;
import cylerel.activity.bulletin.BulletinFragmentDialog;
import cylerel.activity.calendar.CalendarActivity;
import cylerel.activity.closeallpositions.CloseAllPositionsActivity;
import cylerel.activity.combo.OptionChainActivity;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.activity.completelogin.CompleteLoginCQEMessagesActivity;
import cylerel.activity.contactus.ContactUsActivity;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.activity.contractdetails4.ContractDetailsActivity4;
import cylerel.activity.converter.ConverterActivity;
import cylerel.activity.deposit.DepositBottomSheetFragment;
import cylerel.activity.exercise.OptionExerciseActivity;
import cylerel.activity.exercise.OptionExerciseListActivity;
import cylerel.activity.futuredelivery.DeliveryIntentActivity;
import cylerel.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import cylerel.activity.fyi.NotificationActivity;
import cylerel.activity.homepage.HomepageFragment;
import cylerel.activity.ibbot.IBBotActivity;
import cylerel.activity.ibkey.challenge.IbKeyChallengeActivity;
import cylerel.activity.ibkey.challenge.IbKeyChallengeActivitySingleInstance;
import cylerel.activity.ibkey.custverify.IbKeyCustomerVerificationActivity;
import cylerel.activity.ibkey.debitcard.IbKeyCardPushPreAuthActivity;
import cylerel.activity.ibkey.enableuser.sessionid.IbKeySIdEnableUserActivity;
import cylerel.activity.ibkey.landing.IbKeyLandingActivity;
import cylerel.activity.image.WelcomeActivity;
import cylerel.activity.liveorders.OrdersTradesActivity;
import cylerel.activity.liveorders.OrdersTradesFragment;
import cylerel.activity.login.FullAccessLoginActivity;
import cylerel.activity.main.HeaderNotificationMgr;
import cylerel.activity.main.IAwayNavigationActivity;
import cylerel.activity.mta.MtaActivity;
import cylerel.activity.optionwizard.TwsOptionWizardWebAppActivity;
import cylerel.activity.orders.OrderEditActivity;
import cylerel.activity.orders.PostTradeExperienceActivity;
import cylerel.activity.orders.oca.OneCancelsAnotherOrderActivity;
import cylerel.activity.orders.orderconditions.OrderConditionsActivity;
import cylerel.activity.orders.orderconditions.OrderConditionsFragmentParams;
import cylerel.activity.orders.pendingOcaOrderList.IPendingOcaOrderListStarter;
import cylerel.activity.orders.pendingOcaOrderList.PendingOcaOrderListFragment;
import cylerel.activity.orders.pendingOcaOrderList.PendingOcaOrderListFragmentParams;
import cylerel.activity.portfolio.IAOpener;
import cylerel.activity.portfolio.PortfolioContainerActivity;
import cylerel.activity.portfolio.PortfolioContainerFragment;
import cylerel.activity.portfolio.PortfolioPageNames;
import cylerel.activity.portfolio.PortfolioPages;
import cylerel.activity.portfolio.ia.IAOpenAccountActivity;
import cylerel.activity.quotes.QuotesActivity;
import cylerel.activity.quotes.QuotesFragment;
import cylerel.activity.rating.TwsFriendReferralActivity;
import cylerel.activity.recurringinvesttment.RecurringInvestmentCreateActivity;
import cylerel.activity.scanners.EditFiltersActivity;
import cylerel.activity.scanners.ScannerActivity;
import cylerel.activity.scanners.ScannerFiltersActivity;
import cylerel.activity.scanners.ScannersListActivity;
import cylerel.activity.scanners.SelectInstrumentActivity;
import cylerel.activity.scanners.SelectScannerTypeActivity;
import cylerel.activity.selectcontract.FilterResultActivity;
import cylerel.activity.selectcontract.QueryContractActivity;
import cylerel.activity.selectcontract.SwapHoldingsActivity;
import cylerel.activity.storage.WatchlistSyncActivity;
import cylerel.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import cylerel.activity.trades.TradingSettingsActivity;
import cylerel.activity.video.VideoActivity;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import cylerel.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.disclosures.DisclosuresActivity;
import cylerel.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import cylerel.activity.melneno.restapiwebapp.faq.FAQWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;
import cylerel.activity.melneno.restapiwebapp.lens.settings.LensSettingsWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.markets.MarketsWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.markets.MarketsWebAppContainerFragment;
import cylerel.activity.melneno.restapiwebapp.news2.NewsActivity;
import cylerel.activity.melneno.restapiwebapp.news2.NewsFragment;
import cylerel.activity.melneno.restapiwebapp.optanalysis.OptAnalysisActivity;
import cylerel.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import cylerel.activity.melneno.restapiwebapp.tradeworldwide.TradeWorldwideActivity;
import cylerel.activity.melneno.restapiwebapp.uservoice.UserVoiceActivity;
import cylerel.global.homepage.GTHomepageFragment;
import cylerel.ibkey.IbKeyError;
import cylerel.ibkey.model.IBKeyPlatformAccessor;
import cylerel.impact.account.details.AccountDetailsActivity;
import cylerel.impact.app.eventtrader.EventTraderContractBottomSheetDialog;
import cylerel.impact.app.unsupported.UnsupportedContractBottomSheetDialog;
import cylerel.impact.carbonoffsets.CarbonOffsetsWebAppActivity;
import cylerel.impact.contractdetails3.ContractDetailsActivity3;
import cylerel.impact.converter.ImpactCurrencyConverterActivity;
import cylerel.impact.dialogs.tradelaunchpad.ImpactTradeLaunchpadBottomSheet;
import cylerel.impact.explore.ExploreWebAppActivity;
import cylerel.impact.finlens.ImpactFinLensWebAppActivity;
import cylerel.impact.friendreferral.ImpactFriendReferralActivity;
import cylerel.impact.fyi.ImpactNotificationActivity;
import cylerel.impact.homepage.ImpactHomepageFragment;
import cylerel.impact.lens.ImpactLensSettingsWebAppActivity;
import cylerel.impact.lens.imp.ImpactImpLensWebAppActivity;
import cylerel.impact.list.ImpactListWebappActivity;
import cylerel.impact.login.ImpactFullAccessLoginActivity;
import cylerel.impact.options.ImpactOptionChainActivity;
import cylerel.impact.options.ImpactOptionExpirationActivity;
import cylerel.impact.options.exercise.ImpactOptionExerciseActivity;
import cylerel.impact.options.wizard.ImpactOptionsWizardWebAppActivity;
import cylerel.impact.orders.ImpactOrderEditActivity;
import cylerel.impact.orders.OrderStatusBottomSheetDialogFragment;
import cylerel.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import cylerel.impact.portfolio.ImpactPortfolioContainerActivity;
import cylerel.impact.portfolio.ImpactPortfolioContainerFragment;
import cylerel.impact.quotes.ImpactQuotesActivity;
import cylerel.impact.quotes.ImpactQuotesFragment;
import cylerel.impact.search.ImpactQueryContractActivity;
import cylerel.impact.transactionhistory.ImpactTransactionHistoryActivity;
import cylerel.impact.transactionhistory.ImpactTransactionHistoryFragment;
import cylerel.impact.melneno.restapiwebapp.news2.ImpactNewsFragment;
import cylerel.impact.welcome.ImpactWelcomeActivity;
import cylerel.shared.activity.alerts.IAlertsSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ICollapseToFinishedCallback;
import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.activity.combo.IOptionChainSubscription;
import cylerel.shared.activity.ibbot.IBBotHelper;
import cylerel.shared.activity.main.IMainProvider;
import cylerel.shared.activity.quotes.IQuotesSubscription;
import cylerel.shared.activity.scanners.IScannerQuoteSubscription;
import cylerel.shared.activity.scanners.IScannersListSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.activity.selectcontract.IQueryContractSubscription;
import cylerel.shared.app.ADeviceInfo;
import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.app.ILoginSubscription;
import cylerel.shared.bulletin.INotificationsUIListener;
import cylerel.shared.fyi.INotificationProvider;
import cylerel.shared.fyi.NotificationMode;
import cylerel.shared.i18n.L;
import cylerel.shared.ibpush.ui.TwsPushMessageHandler;
import cylerel.shared.interfaces.ICQELoginMessageHelper;
import cylerel.shared.interfaces.IClassProvider;
import cylerel.shared.interfaces.IClient;
import cylerel.shared.interfaces.ICurrencyConverterHelper;
import cylerel.shared.interfaces.IDisclosuresHelper;
import cylerel.shared.interfaces.IDiscoverHelper;
import cylerel.shared.interfaces.IFundamentalsHelper;
import cylerel.shared.interfaces.IIADisclosureHelper;
import cylerel.shared.interfaces.IIbKeyHelper;
import cylerel.shared.interfaces.ILensHelper;
import cylerel.shared.interfaces.IOpenCdAuxBottomSheetHelper;
import cylerel.shared.interfaces.IOptAnalysisHelper;
import cylerel.shared.interfaces.IOptExerciseHelper;
import cylerel.shared.interfaces.IOptionsHelper;
import cylerel.shared.interfaces.IPortfolioHelper;
import cylerel.shared.interfaces.IScannersHelper;
import cylerel.shared.interfaces.ISharedFactory;
import cylerel.shared.interfaces.IStackCollapser;
import cylerel.shared.interfaces.ISubscriptionMgr;
import cylerel.shared.interfaces.ISwapOrderStatusProvider;
import cylerel.shared.interfaces.ITaxOptimizerHelper;
import cylerel.shared.interfaces.ITradeWorldwide;
import cylerel.shared.interfaces.ITwsApp;
import cylerel.shared.interfaces.IUIUtil;
import cylerel.shared.interfaces.IUserVoiceHelper;
import cylerel.shared.interfaces.SharedBaseActivityLogic;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.options.OptionsWizardParams;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IPersistentStorage;
import cylerel.shared.persistent.SharedPersistentStorage;
import cylerel.shared.selectcontract.RedirectTarget;
import cylerel.shared.tradelaunchpad.ITradeLaunchpadHelper;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.QueryContractStarter;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.HashMap;
import java.util.Map;

import login.LoginProcessor;
import login.UserCredentials;

import mktdata.FlagsHolder;

import ssoserver.SsoAction;

import utils.ICriteria;
import utils.S;

/**
 * The state this factory reads lives mostly in static singletons reached through instance() calls,
 * so two instances of it would see the same client, platform and subscriptions.
 */
public class SharedFactoryImpl implements ISharedFactory, IIbPushFactory, IKeyModuleFactory, ICommonFactory {
   /**
    * Adapter that puts TwsApp's static and instance calls behind ITwsApp. Every method looks up
    * TwsApp.instance() when it runs, without caching it, so the adapter always uses the
    * application object that is current at that moment.
    */
   public final ITwsApp m_twsApp = new ITwsApp() {
      public Application instance() {
         return TwsApp.instance();
      }
      @Override public boolean correctStartUp() {
         return TwsApp.correctStartUp();
      }
      // This can be null until TwsPlatform has been initialised. initPlatformIfNeeded further down
      // checks for that null before creating the platform.
      @Override public BaseTwsPlatform twsPlatform() {
         return TwsPlatform.instance();
      }
      
      // The handler is passed through as given. startPushIfNeeded() near the end of this class
      // calls this with null.
      @Override public void startPushIfNeeded(IPushScheduledJob handler) {
         TwsApp.instance().startOrStopIbPushService(handler);
      }

      @Override public PushConnectionHandler pushHandler() {
         return TwsApp.instance().pushHandler();
      }

      // The systemBroadcast flag reaches TwsApp unchanged, and registration is left entirely to
      // TwsApp.
      @Override public void registerReceiverApiIndependently(BroadcastReceiver receiver,
            IntentFilter intentFilter, boolean systemBroadcast) {
         TwsApp.instance().registerReceiverApiIndependently(receiver, intentFilter, systemBroadcast);
      }
   };

   /**
    * Not final, unlike most helper fields, so it can be reassigned; getUIUtil returns whatever
    * this field holds at the time of the call.
    */
   public IUIUtil m_uiutil = new IUIUtil() {
      public int getMarketTextColor(String marketStyle, Context context) {
         return BaseUIUtil.getMarketTextColor(marketStyle, context);
      }

      @Override public boolean inPortraitNow(Context context) {
         return BaseUIUtil.inPortraitNow(context);
      }
   };

   /**
    * Builds portfolio intents that may preselect a tab. A tab is only preselected when
    * PortfolioPages recognises it and the user has enabled it.
    */
   public final IPortfolioHelper m_portfolioHelper = new IPortfolioHelper() {
      @Override public Intent getStartIntent(Context context, PortfolioPageNames pageName) {
         // The activity class comes from the class provider when the call runs, so the impact and
         // regular builds open their own portfolio container.
         Intent intent = new Intent(context, getClassProvider().getPortfolioActivity());
         String tabName = pageName.symbol();
         PortfolioPages page = PortfolioPages.bySymbol(tabName);
         // The tab extra is written only for a known page that the user has enabled. For example,
         // a symbol that PortfolioPages.bySymbol does not recognise returns null, and the intent
         // opens the container without a preselected tab, so the container falls back to its own
         // default.
         if (page != null && page.userEnabled())
            intent.putExtra("cylerel.activity.tabbed.page.name", tabName);
         return intent;
      }

      // Uses the same test as getStartIntent, so this returns true exactly when getStartIntent
      // would add the tab extra for the same page name.
      @Override public boolean isPageEnabled(PortfolioPageNames pageName) {
         PortfolioPages page = PortfolioPages.bySymbol(pageName.symbol());
         return page != null && page.userEnabled();
      }
   };

   /**
    * Builds the tax optimizer web-app intent. The contract id and the optional identifiers travel
    * inside a single RestWebAppDataHolder, not as separate intent extras.
    */
   public final ITaxOptimizerHelper m_taxOptimizerHelper = new ITaxOptimizerHelper() {
      @Override
      public Intent getStartIntent(Context context, int conid, String symbol, String companyName,
                                   String tradeExecId, String accountAllocationId) {
         Intent intent = new Intent(context, TaxOptimizerWebAppActivity.class);
         RestWebAppDataHolder restWebAppDataHolder = new RestWebAppDataHolder();
         // The conid is always stored, while each optional string below is stored only when
         // BaseUtils.isNotNull accepts it. A rejected value leaves that field of the holder as the
         // holder itself initialises it.
         restWebAppDataHolder.conid(conid);
         if (BaseUtils.isNotNull(symbol))
            restWebAppDataHolder.title(symbol);
         if (BaseUtils.isNotNull(companyName))
            restWebAppDataHolder.companyName(companyName);
         if (BaseUtils.isNotNull(tradeExecId))
            restWebAppDataHolder.tradeExecId(tradeExecId);
         if (BaseUtils.isNotNull(accountAllocationId))
            restWebAppDataHolder.accountAllocationId(accountAllocationId);
         // The same extra key carries the holder for the option exercise screen further down, so
         // web-app activities that read the holder expect it under this key.
         intent.putExtra("cylerel.activity.webapp.url.data", restWebAppDataHolder);
         return intent;
      }

      @Override
      public Intent getIntentForQueryContract(Context context) {
         // Opens contract search, passing the IND, BAG and CASH type strings as the first array
         // argument and the encoded list of tax-optimizer supported sec types as the second.
         // RedirectTarget.TAX_OPTIMIZER sends the chosen contract on to the tax optimizer.
         return QueryContractStarter.queryContractIntentWithRedirect(context,
                 new String[]{SecType.IND.toString(),SecType.BAG.toString(), SecType.CASH.toString()},
                 SecType.encodeFromList(SecType.taxOptimizerSupportedSecTypes()),
                 RedirectTarget.TAX_OPTIMIZER);
      }
   };

   /**
    * The build flag is checked on each call. The impact converter receives null and false, and the
    * regular converter receives only null.
    */
   public final ICurrencyConverterHelper m_currencyConverterHelper = context -> AllowedFeatures.impactBuild()
           ? ImpactCurrencyConverterActivity.getStartIntent(context, null, false)
           : ConverterActivity.getStartIntent(context, null);

   /**
    * Each request goes through OrderStatusBottomSheetDialogFragment.newInstance, so the dialog is
    * created by that factory method and not held here.
    */
   public final ISwapOrderStatusProvider m_swapOrderStatusProvider = OrderStatusBottomSheetDialogFragment::newInstance;

   /**
    * Forwards every call to the static SubscriptionMgr, so subscriptions registered through this
    * interface and those registered directly on SubscriptionMgr share one registry.
    */
   public ISubscriptionMgr m_subMgr = new ISubscriptionMgr() {
      @Override public void unsubscribeAll() {
         SubscriptionMgr.unsubscribeAll();
      }
      @Override public BaseSubscription getSubscriptionByKey(BaseSubscription.SubscriptionKey subkey) {
         return SubscriptionMgr.getSubscriptionByKey(subkey);
      }
      @Override public void removeSubscription(BaseSubscription.SubscriptionKey subkey) {
         SubscriptionMgr.removeSubscription(subkey);
      }
      @Override public void removeSubscription(BaseSubscription subscription) {
         SubscriptionMgr.removeSubscription(subscription);
      }
      @Override public void setSubscription(BaseSubscription subscription) {
         SubscriptionMgr.setSubscription(subscription);
      }
      @Override public IOptionChainSubscription optionChainSubscription() {
         return SubscriptionMgr.optionChainSubscription();
      }
      @Override public IQuotesSubscription quotesSubscription() {
         return SubscriptionMgr.quotesSubscription();
      }
      // The id is passed through untouched; SubscriptionMgr decides how ids map to query-contract
      // subscriptions.
      @Override public IQueryContractSubscription queryContractSubscription(int id) {
         return SubscriptionMgr.queryContractSubscription(id);
      }
      @Override public IAlertsSubscription alertsSubscription() {
         return SubscriptionMgr.alertsSubscription();
      }
      // Returns the constant SubscriptionMgr.ABOUT key, not a subscription. Callers use it with
      // getSubscriptionByKey or removeSubscription.
      @Override public BaseSubscription.SubscriptionKey aboutSubscriptionKey() {
         return SubscriptionMgr.ABOUT;
      }
      @Override public IScannersListSubscription scannersListSubscription() {
         return SubscriptionMgr.scannersListSubscription();
      }
      @Override public IScannerQuoteSubscription scannerQuoteSubscription() {
         return SubscriptionMgr.scannerQuoteSubscription();
      }
      // Reports only whether a portfolio subscription exists; the subscription object itself is
      // never returned through this interface.
      @Override
      public boolean portfolioSubscriptionPresent() {
         return SubscriptionMgr.portfolioSubscription() != null;
      }
      @Override
      public void resubscribeAllFxCharts() {
         SubscriptionMgr.resubscribeAllFxCharts();
      }
   };

   /**
    * Maps screen roles to concrete activity and fragment classes. Most roles have an impact and a
    * regular variant chosen by AllowedFeatures.impactBuild() at call time, and a few return
    * ready-made intents instead of classes.
    */
   public final IClassProvider m_classProvider = new IClassProvider() {
      @Override
      public Class getContractDetailsActivity() {
         // Picks from three variants in order: impact build gives ContractDetailsActivity3,
         // otherwise an allowed-and-on contractDetails4 feature gives ContractDetailsActivity4,
         // otherwise ContractDetailsActivity2. An impact build therefore never reaches the feature
         // check.
         return AllowedFeatures.impactBuild()
                 ? ContractDetailsActivity3.class
                 : Control.instance().allowedFeatures().contractDetails4AllowedAndOn()
                   ? ContractDetailsActivity4.class
                   : ContractDetailsActivity2.class;
      }

      @Override
      public Class getOrderEditActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactOrderEditActivity.class
                 : OrderEditActivity.class;
      }

      @Override
      public Class getQuotesActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactQuotesActivity.class
                 : QuotesActivity.class;
      }

      @Override
      public Class getLoginActivity() {
         // The login screen is chosen by LoginSubscription, not by the impact flag, so both builds
         // follow that class's own logic.
         return LoginSubscription.loginActivityClass();
      }

      @Override
      public Class getQueryContractActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactQueryContractActivity.class
                 : QueryContractActivity.class;
      }

      @Override
      public Class getFyiActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactNotificationActivity.class
                 : NotificationActivity.class;
      }

      // Returns the same pair as getFyiActivity. getFyiHandlingIntent in the notification provider
      // builds every notification-screen intent from this method.
      @Override
      public Class getFyiIntentHandlingActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactNotificationActivity.class
                 : NotificationActivity.class;
      }

      @Override
      public Class getPostTradeExperienceActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactPostTradeExperienceActivity.class
                 : PostTradeExperienceActivity.class;
      }

      // Returns a ready intent built by the activity's own createStartIntent from the incoming
      // Uri, rather than a bare class.
      @Override
      public Intent getIbKeySIdEnableUserActivity(Context context, Uri data) {
         return IbKeySIdEnableUserActivity.createStartIntent(context, data);
      }

      // The four strings are handed to createStartIntent in the same order they arrive. Reordering
      // the parameters here would silently swap their meanings.
      @Override
      public Intent getIbKeyDebitCardPushPreauthActivity(Context context, String rs, String sb,
                                                         String isc, String isst) {
         return IbKeyCardPushPreAuthActivity.createStartIntent(context, rs, sb, isc, isst);
      }

      @Override
      public Class getOrdersTradesActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactTransactionHistoryActivity.class
                 : OrdersTradesActivity.class;
      }

      @Override
      public Class getOrdersTradesFragment() {
         return AllowedFeatures.impactBuild()
                 ? ImpactTransactionHistoryFragment.class
                 : OrdersTradesFragment.class;
      }

      // Takes an Activity rather than a Context, and the Uri is passed on to getStartingIntent.
      @Override
      public Intent getTradingSettingsActivityIntent(Activity context, Uri data) {
         return TradingSettingsActivity.getStartingIntent(context, data);
      }

      @Override
      public Class getPortfolioActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactPortfolioContainerActivity.class
                 : PortfolioContainerActivity.class;
      }

      @Override
      public Class getAccountActivity() {
         return AllowedFeatures.impactBuild()
                 ? AccountDetailsActivity.class
                 : AccountActivity.class;
      }

      @Override
      public Class getFullAccessLoginActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactFullAccessLoginActivity.class
                 : FullAccessLoginActivity.class;
      }

      @Override
      public Class getQuotesFragment() {
         return AllowedFeatures.impactBuild()
                 ? ImpactQuotesFragment.class
                 : QuotesFragment.class;
      }

      @Override
      public Class getPortfolioContainerFragment() {
         return AllowedFeatures.impactBuild()
                 ? ImpactPortfolioContainerFragment.class
                 : PortfolioContainerFragment.class;
      }

      @Override
      public Class getWelcomeActivity() {
         return AllowedFeatures.impactBuild()
                 ? ImpactWelcomeActivity.class
                 : WelcomeActivity.class;
      }

      // The impact variant is a plain explicit intent with no extras, while the regular one goes
      // through WelcomeActivity.createStartIntent with true.
      @Override
      public Intent getWelcomeActivityIntent(Context context) {
         return AllowedFeatures.impactBuild()
                 ? new Intent(context, ImpactWelcomeActivity.class)
                 : WelcomeActivity.createStartIntent(context, true);
      }

      @Override
      public Class getNewsFragment() {
         return AllowedFeatures.impactBuild()
                 ? ImpactNewsFragment.class
                 : NewsFragment.class;
      }

      @Override
      public Intent getNewsActivityIntent(Context context, RestWebAppDataHolder webData) {
         return NewsActivity.getStartIntent(context, webData);
      }

      // globalTrader is checked before impactBuild, so when both flags hold, GTHomepageFragment
      // wins. Only when neither holds does HomepageFragment get used.
      @Override
      public Class getHomepageFragment() {
         return AllowedFeatures.globalTrader()
                 ? GTHomepageFragment.class
                 : AllowedFeatures.impactBuild()
                   ? ImpactHomepageFragment.class
                   : HomepageFragment.class;
      }

      @Override
      public Intent getTwsFriendReferralActivityIntent(Context context) {
         return TwsFriendReferralActivity.createStartIntent(context);
      }

      @Override
      public Intent getImpactFriendReferralActivityIntent(Context context) {
         return ImpactFriendReferralActivity.createStartIntent(context);
      }

      // From here to the end of the provider, every getter returns one fixed class whatever the
      // build flags are.
      @Override
      public Class getAlertEditActivity() {
         return AlertEditActivity.class;
      }

      @Override
      public Class getBalancesWebAppActivity() {
         return BalancesWebAppActivity.class;
      }

      @Override
      public Class getBookTraderActivity() {
         return BookTraderActivity.class;
      }

      @Override
      public Class getBookTraderModifyOrderActivity() {
         return BookTraderModifyOrderActivity.class;
      }

      @Override
      public Class getBookTraderOrderEntryActivity() {
         return BookTraderOrderEntryActivity.class;
      }

      @Override
      public Class getCalendarActivity() {
         return CalendarActivity.class;
      }

      @Override
      public Class getCarbonOffsetsWebAppActivity() {
         return CarbonOffsetsWebAppActivity.class;
      }

      @Override
      public Class getCloseAllPositionsActivity() {
         return CloseAllPositionsActivity.class;
      }

      @Override
      public Class getConditionEditActivity() {
         return ConditionEditActivity.class;
      }

      @Override
      public Class getContactUsWebAppActivity() {
         return ContactUsActivity.class;
      }

      @Override
      public Class getDeliveryIntentActivity() {
         return DeliveryIntentActivity.class;
      }

      @Override
      public Class getEditFiltersActivity() {
         return EditFiltersActivity.class;
      }

      @Override
      public Class getFAQWebAppActivity() {
         return FAQWebAppActivity.class;
      }

      @Override
      public Class getFilterResultActivity() {
         return FilterResultActivity.class;
      }

      @Override
      public Class getGen2WebViewActivity() {
         return Gen2WebViewActivity.class;
      }

      @Override
      public Class getIAOpenActivity() {
         return IAOpenAccountActivity.class;
      }

      @Override
      public Class getIBBotActivity() {
         return IBBotActivity.class;
      }

      @Override
      public Class getIbKeyChallengeActivity() {
         return IbKeyChallengeActivity.class;
      }

      @Override
      public Class getIbKeyChallengeActivitySingleInstance() {
         return IbKeyChallengeActivitySingleInstance.class;
      }

      @Override
      public Class getIbKeyCustomerVerificationActivity() {
         return IbKeyCustomerVerificationActivity.class;
      }

      @Override
      public Class getIbKeyLandingActivity() {
         return IbKeyLandingActivity.class;
      }

      @Override
      public Class getImpactExploreWebActivity() {
         return ExploreWebAppActivity.class;
      }

      @Override
      public Class getImpactListWebappActivity() {
         return ImpactListWebappActivity.class;
      }

      @Override
      public Class getImpactOptionExpirationActivity() {
         return ImpactOptionExpirationActivity.class;
      }

      // Returns the same class as getMtaActivity below, so the intent-handling role and the plain
      // role open one activity.
      @Override
      public Class getMTAIntentHandlingActivity() {
         return MtaActivity.class;
      }

      @Override
      public Class getMarketsFragment() {
         return MarketsWebAppContainerFragment.class;
      }

      @Override
      public Class getMarketsWebAppActivity() {
         return MarketsWebAppActivity.class;
      }

      @Override
      public Class getMtaActivity() {
         return MtaActivity.class;
      }

      @Override
      public Class getOptionExerciseListActivity() {
         return OptionExerciseListActivity.class;
      }

      @Override
      public Class getRecurringInvActivity() {
         return RecurringInvestmentCreateActivity.class;
      }

      @Override
      public Class getScannerActivity() {
         return ScannerActivity.class;
      }

      @Override
      public Class getScannersListActivity() {
         return ScannersListActivity.class;
      }

      @Override
      public Class getSelectInstrumentActivity() {
         return SelectInstrumentActivity.class;
      }

      @Override
      public Class getSelectScannerTypeActivity() {
         return SelectScannerTypeActivity.class;
      }

      @Override
      public Class getSwapHoldingsActivity() {
         return SwapHoldingsActivity.class;
      }

      @Override
      public Class getTaxOptimizerWebActivity() {
         return TaxOptimizerWebAppActivity.class;
      }

      @Override
      public Class getTradeFragment() {
         return TwsTradeLaunchpadFragment.class;
      }

      @Override
      public Class getVideoActivity() {
         return VideoActivity.class;
      }

      @Override
      public Class getWatchlistSyncActivity() {
         return WatchlistSyncActivity.class;
      }
   };

   /**
    * Routes notification-related UI. Badge updates go to the current activity if it listens, while
    * header clicks and open requests start the FYI-handling activity in one of three notification
    * modes.
    */
   public INotificationProvider m_notificationProvider = new INotificationProvider() {
      @Override
      public void updateFyiCount(Activity context) {
         // Activities that do not implement INotificationsUIListener are skipped without any
         // error, so this may be called with any activity.
         if (context instanceof INotificationsUIListener) {
            ((INotificationsUIListener) context).onFyisUpdated();
         }
      }

      @Override
      public void updateInNutshellFyiCount(Activity context) {
         if (context instanceof INotificationsUIListener) {
            ((INotificationsUIListener) context).onInNutshellFyiCountUpdated();
         }
      }

      @Override
      public void openIBot(Activity context) {
         // The activity is captured by the lambda, so it stays referenced until
         // BaseUIUtil.invokeInUiThreadIfNeeded runs the open.
         BaseUIUtil.invokeInUiThreadIfNeeded(() -> IBBotHelper.openIBotInFYIMode(context));
      }

      // Chooses the header click source by priority. Unread push messages win and give TwsPush;
      // otherwise, if a login subscription exists and its bulletins are not all read, Bulletin is
      // used; otherwise Fyi. For example, with every push read, a null login subscription goes
      // straight to Fyi. Every branch targets the top-most activity.
      @Override
      public boolean onNotificationButtonClick() {
         ILoginSubscription loginSubscription = getClient().loginSubscription();
         return !TwsPushMessageHandler.instance().allMessagesRead() ?
                 HeaderNotificationMgr.onHeaderControlClick(
                         SharedFactory.topMostActivity(), HeaderNotificationMgr.ClickSource.TwsPush) :
                 loginSubscription != null && !loginSubscription.asyncNotificationManager()
                                                                .bulletinsMessageHandler().allBulletinsRead() ?
                         HeaderNotificationMgr.onHeaderControlClick(
                                 SharedFactory.topMostActivity(), HeaderNotificationMgr.ClickSource.Bulletin) :
                         HeaderNotificationMgr.onHeaderControlClick(
                                 SharedFactory.topMostActivity(), HeaderNotificationMgr.ClickSource.Fyi);
      }

      @Override
      public void openFyiScreen(Activity context, boolean expandLatestMessage) {
         S.debug("IFyiProvider.openFyiScreen(...) expandLatestUnread == " + expandLatestMessage);
         // The intent is built, tagged with the FYI mode and the expand flag, and then opened
         // through openNotificationScreenWithIntent, so away-navigation activities get their
         // chance to act first.
         Intent intent = getFyiHandlingIntent(context);
         intent.putExtra("cylerel.fyi.notification_mode", NotificationMode.FYI.codeName());
         intent.putExtra("cylerel.fyi.expand_latest_unread", expandLatestMessage);
         openNotificationScreenWithIntent(context, intent);
      }

      @Override
      public void openBulletinScreen(Activity context, int orderId) {
         S.debug("IFyiProvider.openBulletinScreen(...) expandLatestUnread == ");
         Intent intent = getFyiHandlingIntent(context);
         // Bulletin mode carries an order id under the order key instead of an expand flag, so the
         // screen can relate to a specific order.
         intent.putExtra("cylerel.fyi.notification_mode", NotificationMode.BULLETIN.codeName());
         intent.putExtra("cylerel.act.order.orderId", orderId);
         openNotificationScreenWithIntent(context, intent);
      }

      @Override
      public void openTwsPushMessages(Activity context, boolean expandLatestUnread) {
         S.debug("IFyiProvider.openTwsPushMessages");
         Intent intent = getFyiHandlingIntent(context);
         intent.putExtra("cylerel.fyi.notification_mode", NotificationMode.TWS_PUSH.codeName());
         // Push mode stores its expand flag under a different key from the FYI mode, so the
         // receiving screen reads whichever key matches the mode.
         intent.putExtra("cylerel.ib_push.expand_latest_unread", expandLatestUnread);
         openNotificationScreenWithIntent(context, intent);
      }

      // The target class is looked up through the class provider on each call, so impact and
      // regular builds open their own notification activity.
      public final Intent getFyiHandlingIntent(Context source) {
         return new Intent(source, getClassProvider().getFyiIntentHandlingActivity());
      }

      // An activity that implements IAwayNavigationActivity receives the start as a callback to
      // navigateAway. Whether the screen opens, and when, then depends on that activity running
      // the callback. Any other activity starts the screen at once.
      public final void openNotificationScreenWithIntent(Activity from, Intent notificationIntent) {
         if (from instanceof IAwayNavigationActivity) {
            IAwayNavigationActivity awayNavigationActivity = (IAwayNavigationActivity) from;
            awayNavigationActivity.navigateAway(() -> BaseUIUtil.startActivity(from, notificationIntent));
         } else {
            BaseUIUtil.startActivity(from, notificationIntent);
         }
      }

      @Override
      public DialogFragment getBulletinFragmentDialog() {
         // A new dialog is created on every call, so the caller owns showing it and avoiding
         // duplicates.
         return new BulletinFragmentDialog();
      }
   };

   /**
    * Both overloads forward to the ActivityStackCollapser singleton. One collapses by a criteria
    * object and the other by an activity class, each reporting completion through the callback.
    */
   public final IStackCollapser m_stackCollapser = new IStackCollapser() {
      @Override
      public void collapseTo(Activity activity, ICriteria criteria, ICollapseToFinishedCallback callback) {
         ActivityStackCollapser.instance().collapseTo(activity, criteria, callback);
      }

      @Override
      public void collapseTo(Activity activity, Class activityToStart, ICollapseToFinishedCallback callback) {
         ActivityStackCollapser.instance().collapseTo(activity, activityToStart, callback);
      }
   };

   /**
    * Does nothing unless the activity is a BaseActivity and the build is impact. In that case the
    * launchpad sheet is shown once, with a fragment tag guarding against a duplicate.
    */
   public final ITradeLaunchpadHelper m_tradeLaunchpadHelper = fragmentActivity -> {
      if (fragmentActivity instanceof BaseActivity && AllowedFeatures.impactBuild()) {
         BaseActivity baseActivity = (BaseActivity) fragmentActivity;
         FragmentManager fm = baseActivity.getSupportFragmentManager();
         // Showing a dialog fragment commits its transaction asynchronously. Running pending
         // transactions first makes a sheet requested a moment ago visible to findFragmentByTag,
         // so a fast double tap does not show two sheets.
         fm.executePendingTransactions();
         // The lookup and show use the same "trade_launchpad" tag. Changing one without the other
         // would disable the duplicate guard.
         Fragment fragmentByTag = fm.findFragmentByTag("trade_launchpad");
         if (fragmentByTag == null) {
            ImpactTradeLaunchpadBottomSheet.newInstance().show(fm, "trade_launchpad");
         }
      }
   };

   /**
    * Builds lens intents. FIN and IMPACT share one settings activity per build and differ only in
    * the Lens value passed, while the lens screens themselves are separate activities.
    */
   public final ILensHelper m_lensHelper = new ILensHelper() {
      @Override
      public Intent getFinLensSettingStartIntent(Context context) {
         return AllowedFeatures.impactBuild()
                 ? ImpactLensSettingsWebAppActivity.getStartIntent(context, Lens.FIN)
                 : LensSettingsWebAppActivity.getStartIntent(context, Lens.FIN);
      }

      @Override
      public Intent getFinLensStartIntent(Context context) {
         return AllowedFeatures.impactBuild()
                 ? ImpactFinLensWebAppActivity.getStartIntent(context)
                 : FinLensWebAppActivity.getStartIntent(context);
      }

      @Override
      public Intent getImpLensSettingStartIntent(Context context) {
         return AllowedFeatures.impactBuild()
                 ? ImpactLensSettingsWebAppActivity.getStartIntent(context, Lens.IMPACT)
                 : LensSettingsWebAppActivity.getStartIntent(context, Lens.IMPACT);
      }

      @Override
      public Intent getImpLensStartIntent(Context context) {
         // The impact lens screen is reached through its Kotlin companion object, while the
         // regular one exposes a plain static method.
         return AllowedFeatures.impactBuild()
                 ? ImpactImpLensWebAppActivity.Companion.getStartIntent(context)
                 : ImpLensWebActivity.getStartIntent(context);
      }
   };

   /**
    * These three helpers are single-method interfaces implemented by method references, so each
    * call goes straight to the referenced static method.
    */
   public final IFundamentalsHelper m_fundamentalsHelper = FundamentalsWebAppActivity::createIntent;
   public final ITradeWorldwide m_tradeWorldwideHelper = TradeWorldwideActivity::getStartIntent;
   public final IDiscoverHelper m_discoverHelper = DiscoverActivity::getStartIntent;

   /**
    * Both contract-detail bottom-sheet helpers implement IOpenCdAuxBottomSheetHelper; callers pick
    * one by getter. requiredMktData exposes the market data flags each sheet declares, and
    * showDialog opens it for a Record.
    */
   public final IOpenCdAuxBottomSheetHelper m_unsupportedBottomSheetHelper = new IOpenCdAuxBottomSheetHelper() {
      @Override
      public void showDialog(FragmentActivity activity, Record record) {
         UnsupportedContractBottomSheetDialog.showDialog(activity, record);
      }

      @Override
      public FlagsHolder requiredMktData() {
         return UnsupportedContractBottomSheetDialog.requiredMktData();
      }
   };

   public final IOpenCdAuxBottomSheetHelper m_eventTradingBottomSheetHelper = new IOpenCdAuxBottomSheetHelper() {
      @Override
      public void showDialog(FragmentActivity activity, Record record) {
         // Unlike the unsupported-contract helper, this creates the dialog here and shows it on
         // the activity's support fragment manager, with no check for an existing instance.
         EventTraderContractBottomSheetDialog.newInstance(record).show(activity.getSupportFragmentManager());
      }

      @Override
      public FlagsHolder requiredMktData() {
         return EventTraderContractBottomSheetDialog.requiredMktData();
      }
   };

   /**
    * Decides which options screen opens. The choice depends on the impact flag, the wizard
    * preference in OptionsUtils, and the legacy-chains setting in Config.
    */
   public final IOptionsHelper m_optionsHelper = new IOptionsHelper() {
      @Override
      public Class getOptionsActivityClass() {
         // Decision table. In an impact build, the wizard preference gives
         // ImpactOptionsWizardWebAppActivity, otherwise ImpactOptionChainActivity. In a regular
         // build, the legacy setting gives OptionChainActivity, otherwise WebAppComboActivity.
         return AllowedFeatures.impactBuild()
                 ? OptionsUtils.isOptionWizardInsteadOptionChain()
                   ? ImpactOptionsWizardWebAppActivity.class
                   : ImpactOptionChainActivity.class
                 : Config.INSTANCE.showLegacyOptionChains()
                          ? OptionChainActivity.class
                          : WebAppComboActivity.class;
      }

      @Override
      public Class getOptionsWizardActivityClass() {
         return AllowedFeatures.impactBuild()
                 ? ImpactOptionsWizardWebAppActivity.class
                 : TwsOptionWizardWebAppActivity.class;
      }

      // The impact path builds SS chain parameters and may be redirected to the wizard. The
      // regular path builds combo web-app parameters and goes through the ComboWebAppStartParams
      // overload, so the legacy-chains setting still applies.
      @Override
      public Intent getOptionChainIntent(Context context, ContractSelectedParcelable contract, String name) {
         if (AllowedFeatures.impactBuild()) {
            OptionsUtils.SSOptionChainStartParams params = OptionsUtils.SSOptionChainStartParams.prepareParamsRegularMode(
                    contract.conidExchObj(), name, false);
            // the picked contract's sec type is known here, before its record has it
            return chainOrWizardIntent(context, params, ImpactOptionChainActivity.getStartActivityIntent(context, params, SecType.get(contract.getSecType())));
         } else {
            return getOptionChainIntent(context, OptionsUtils.ComboWebAppStartParams
                    .prepareParamsRegularMode(
                            contract.conidExchObj(),
                            name,
                            SecType.get(contract.getSecType()),
                            null, true));
         }
      }

      // This overload performs no impact check of its own and always builds an
      // ImpactOptionChainActivity intent, leaving the wizard-or-chain choice to
      // chainOrWizardIntent.
      @Override
      public Intent getOptionChainIntent(Context context, OptionsUtils.SSOptionChainStartParams params) {
         return chainOrWizardIntent(context, params, ImpactOptionChainActivity.getStartActivityIntent(context, params));
      }

      // The wizard intent is built first even when the chain is returned, because its component
      // class is compared against the caller. When the wizard is preferred but the caller is the
      // wizard itself, the chain intent is returned, so a chain request made from inside the
      // wizard does not reopen the wizard in a loop.
      private Intent chainOrWizardIntent(Context context, OptionsUtils.SSOptionChainStartParams params, Intent optionChainIntent) {
         Intent optionWizardIntent = getOptionWizardIntent(context, new OptionsWizardParams(params.underlyingConidEx().conIdExchange()));
         if (OptionsUtils.isOptionWizardInsteadOptionChain() && !isCalledFromOptionsWizard(optionWizardIntent, context)) {
            return optionWizardIntent;
         }
         return optionChainIntent;
      }

      @Override
      public Intent getOptionChainIntent(Context context, OptionsUtils.ComboWebAppStartParams params) {
         // The legacy chain takes individual fields plus false and -1. The web-app combo takes the
         // whole params object with false.
         if (Config.INSTANCE.showLegacyOptionChains()) {
            return OptionChainActivity.getStartActivityIntent(context,
                    params.underlyingConidEx().conIdExchange(),
                    params.underlyingSymbol(),
                    params.underlyingSecType().key(),
                    params.secType().key(),
                    false,
                    -1);
         } else {
            return WebAppComboActivity.getStartActivityIntent(context, params, false);
         }
      }

      @Override
      public Intent getOptionWizardIntent(Context context, OptionsWizardParams optionsWizardParams) {
         // The impact wizard receives only the conidex, while the regular wizard receives the
         // whole OptionsWizardParams.
         return AllowedFeatures.impactBuild()
                 ? ImpactOptionsWizardWebAppActivity.getStartActivityIntent(context, optionsWizardParams.getConidex())
                 : TwsOptionWizardWebAppActivity.getStartActivityIntent(context, optionsWizardParams);
      }

      // getClassName returns the binary class name and getCanonicalName the source-level name.
      // These agree for top-level classes. A context of any other class, such as an application
      // context, never matches.
      public final boolean isCalledFromOptionsWizard(Intent optionsWizardIntent, Context contextToCheck) {
         return optionsWizardIntent.getComponent().getClassName()
                 .equals(contextToCheck.getClass().getCanonicalName());
      }
   };

   public final IScannersHelper m_scannerHelper = ScannerFiltersActivity::startStockScanner;
   public final IOptAnalysisHelper m_optAnalysisHelper = OptAnalysisActivity::startOptAnalysis;

   /**
    * Opens the investment-advisor flow with a "source" query parameter. extraParams is applied to
    * the result of copy(), not to IA_INVEST itself, and the target activity class comes from the
    * class provider.
    */
   public final IIADisclosureHelper m_IADisclosureHelper = (context, source) -> {
      HashMap<String, String> params = new HashMap<>();
      params.put("source", source);
      SsoAction action = SsoAction.IA_INVEST.copy().extraParams(params);
      IAOpener.INSTANCE.openIA(context, action, getClassProvider().getIAOpenActivity());
   };

   /**
    * Starts the option exercise screen for the impact or regular build, carrying conidEx in a
    * web-app holder. For an account that is not pending, the start goes through
    * RoRwSwitchLogic.startFullAuthIfNeeded. Its callback casts its argument to Context, so that
    * call must pass a Context back. A pending account starts the screen directly.
    */
   public final IOptExerciseHelper m_optExerciseHelper = (context, conidEx) -> {
      Intent startIntent = new Intent(context, AllowedFeatures.impactBuild() ? ImpactOptionExerciseActivity.class : OptionExerciseActivity.class);
      RestWebAppDataHolder restWebAppDataHolder = new RestWebAppDataHolder().conidExStr(conidEx);
      startIntent.putExtra("cylerel.activity.webapp.url.data", restWebAppDataHolder);
      if (Control.instance().notPendingAccount()) {
         RoRwSwitchLogic.startFullAuthIfNeeded(context, param -> ((Context) param).startActivity(startIntent));
      } else {
         context.startActivity(startIntent);
      }
   };

   public final ICQELoginMessageHelper m_cqeLoginMessageHelper = CompleteLoginCQEMessagesActivity::startActivity;

   /**
    * One IbKeyHelper is created with the factory, and getIbKeyHelper returns that same instance
    * every time.
    */
   public final IIbKeyHelper m_iBKeyHelper = new IbKeyHelper();

   public final IUserVoiceHelper m_userVoiceHelper = UserVoiceActivity::prepareStartIntent;

   /**
    * Shows or hides the pending OCA order list by fragment tag. A second show with an existing tag
    * is ignored, and a hide without one does nothing.
    */
   public final IPendingOcaOrderListStarter m_pendingOcaOrderListStarter = new IPendingOcaOrderListStarter() {
      @Override
      public void showIfNeeded(FragmentManager fm, PendingOcaOrderListFragmentParams params, String tag, int containerViewId) {
         Fragment existingFragment = fm.findFragmentByTag(tag);
         if (existingFragment != null) return;// Already there. No need to recreate
         Fragment listFragment = PendingOcaOrderListFragment.newInstance(params);
         fm.beginTransaction()
                 .add(containerViewId, listFragment, tag)
                 .commitNow();// To make sure, that we don't add multiple times
      }

      @Override
      public void hideIfNeeded(FragmentManager fm, String tag) {
         // The removal uses commitNow as well, so a showIfNeeded with the same tag right
         // afterwards finds nothing and creates a fresh fragment.
         Fragment existingFragment = fm.findFragmentByTag(tag);
         if (existingFragment != null)
            fm.beginTransaction()
                    .remove(existingFragment)
                    .commitNow();
      }
   };

   public final IDisclosuresHelper m_disclosuresHelper = DisclosuresActivity::getStartIntent;

   @Override
   public IClient getClient() {
      // Returns the Client singleton. The notification provider also reaches the login
      // subscription through this method.
      return Client.instance();
   }

   @Override
   public IPersistentStorage getPersistentStorage() {
      return SharedPersistentStorage.instance();
   }

   @Override
   public Activity topMostActivity() {
      return SharedBaseActivityLogic.topMostActivity();
   }

   @Override
   public Class lastActivity() {
      return SharedBaseActivityLogic.lastActivity();
   }

   @Override
   public void showUserMessage(String message) {
      // Goes through the current Client's login subscription each time, so the message reaches
      // whichever login subscription is active then.
      Client.instance().loginSubscription().showUserMessage(message);
   }

   @Override
   public void doPaidLogin(UserCredentials credentials) {
      Client.instance().loginSubscription().doPaidLogin(credentials);
   }

   @Override
   public INavigationDrawer navigationDrawer(Activity context) {
      // Returns null for any activity that is not a BaseActivity, so callers must handle a missing
      // drawer.
      return context instanceof BaseActivity ? ((BaseActivity) context).navigationDrawer() : null;
   }

   /**
    * With no platform yet, the platform is created for the given context. With an existing
    * platform, only the TwsApp context is written into it, so later calls with other contexts
    * cannot overwrite it. For example, a second call with a non-TwsApp context leaves the platform
    * as it was.
    */
   @Override
   public void initPlatformIfNeeded(BaseTwsPlatform.PlatformContext context) {
      BaseTwsPlatform t = TwsPlatform.instance();
      if (t == null) {
         TwsPlatform.initPlatform(context);
      } else if (context == BaseTwsPlatform.PlatformContext.TwsApp) {
         t.platformContext(context);
      }
   }

   @Override public ISecurityProvider securityProvider() {
      BaseClient client = BaseClient.instance();
      // Returns null when no BaseClient has been created yet, and otherwise whatever provider the
      // client holds.
      return client != null ? client.securityProvider() : null;
   }

   @Override
   public ITradeLaunchpadHelper getTradeLaunchpadHelper() {
      return m_tradeLaunchpadHelper;
   }

   /**
    * Already on the UI thread, the task runs synchronously before this returns; otherwise it is
    * handed to BaseTwsPlatform.invokeInUIThread. invokeInUIThread below always takes the second
    * route, even on the UI thread.
    */
   @Override
   public void runInUIThread(Runnable task) {
      if (IbCommonUtils.isUiThread())
         task.run();
      else
         BaseTwsPlatform.invokeInUIThread(task);
   }

   @Override public boolean isExtendedLogAllowed() {
      return Config.INSTANCE.ibPushExtendedLog();
   }

   /**
    * Maps MOBILE_WORK to the work string and MOBILE_OTHER to the other string. MOBILE and any
    * other value, including null, fall back to the mobile string, and the chosen resource id is
    * passed to L.getString.
    */
   @Override public String getPhoneTypeLocaleString(PhoneType phoneType) {
      int resId = R.string.IBKEY_ENABLE_USER_PHONE_TYPE_MOBILE;
      if (phoneType == PhoneType.MOBILE)
         resId =R.string.IBKEY_ENABLE_USER_PHONE_TYPE_MOBILE;
      else if (phoneType == PhoneType.MOBILE_WORK)
         resId =R.string.IBKEY_ENABLE_USER_PHONE_TYPE_WORK;
      else if (phoneType == PhoneType.MOBILE_OTHER)
         resId =R.string.IBKEY_ENABLE_USER_PHONE_TYPE_OTHER;
      return L.getString(resId);
   }

   @Override public boolean isDailyOrDev() {
      return ADeviceInfo.isDailyOrDev();
   }

   @Override public boolean whiteLabeled() {
      return Control.whiteLabeled();
   }

   @Override public String getCountryCode() {
      return ADeviceInfo.getCountryCode();
   }

   /**
    * Every logging method forwards to S, and both warn and warning end in S.warning, so the two
    * names behave the same.
    */
   @Override
   public void err(String msg, Throwable t) { S.err(msg, t); }
   @Override public void warn(String msg) { S.warning(msg); }
   @Override public void warning(String msg) { S.warning(msg); }
   @Override public void log(String msg, boolean debug) { S.log(msg, debug); }
   @Override public void log(String msg) { S.log(msg); }
   @Override public void debug(String msg) { S.debug(msg); }
   @Override public boolean extLogEnabled() { return S.extLogEnabled(); }

   @Override public Application app() {
      // Goes through the ITwsApp adapter, so this returns TwsApp.instance() at the time of the
      // call.
      return getTwsApp().instance();
   }

   @Override public byte[] securitySeed() {
      return Control.instance().securitySeed();
   }

   @Override
   public void startPushIfNeeded() {
      // Passes a null handler to the app's push start, so no scheduled job is supplied on this
      // path.
      SharedFactory.getTwsApp().startPushIfNeeded(null);
   }

   @Override
   public void invokeInUIThread(Runnable task) {
      BaseTwsPlatform.invokeInUIThread(task);
   }

   @Override
   public String lastSdsaChallenge() {
      return Control.instance().lastSdsaChallenge();
   }

   @Override
   public void setSeamlessPassedTimestamp() {
      BaseClient.setSeamlessPassedTimestamp();
   }

   @Override
   public BaseIbKeyError createIbKeyError(KeyCallbackError errin) {
      // Wraps the module-level KeyCallbackError in the app's IbKeyError, which the caller receives
      // as a BaseIbKeyError.
      return new IbKeyError(errin);
   }

   @Override
   public Map getOrCreateAuthTokenNamesMap() {
      return LoginProcessor.getOrCreateAuthTokenNamesMap();
   }

   @Override
   public IPlatformAccessor createPlatformAccessor() {
      // A new accessor is created on each call and bound to the application object returned by
      // app().
      return new IBKeyPlatformAccessor(app());
   }

   @Override public IUIUtil getUIUtil() {
      return m_uiutil;
   }

   @Override public IPortfolioHelper getPortfolioHelper() {
      return m_portfolioHelper;
   }

   @Override
   public void depositOrShowDialog(Activity activity) {
      // The deposit flow and its fallback dialog are decided inside DepositBottomSheetFragment.
      // allowDepositOrShowDialog below asks the same class for its yes-or-no answer.
      DepositBottomSheetFragment.depositOrShowDialog(activity);
   }

   @Override
   public boolean allowDepositOrShowDialog() {
      return DepositBottomSheetFragment.allowDepositOrShowDialog();
   }

   @Override
   public void convertCurrencyOrShowDialog(FragmentManager fm, Activity context, String currency) {
      ConvertOrCloseCurrencyBottomSheetFragment.convertCurrencyOrShowDialog(fm, context, currency);
   }

   @Override
   public ITaxOptimizerHelper getTaxOptimizerHelper() {
      return m_taxOptimizerHelper;
   }

   @Override
   public ICurrencyConverterHelper getCurrencyConverterHelper() {
      return m_currencyConverterHelper;
   }

   @Override
   public ILensHelper getLensHelper() {
      return m_lensHelper;
   }

   @Override
   public ISwapOrderStatusProvider getSwapOrderStatusProvider() {
      return m_swapOrderStatusProvider;
   }

   @Override
   public IFundamentalsHelper getFundamentalsHelper() {
      return m_fundamentalsHelper;
   }

   @Override
   public IOpenCdAuxBottomSheetHelper getUnsupportedBottomSheetHelper() {
      return m_unsupportedBottomSheetHelper;
   }

   @Override
   public IOpenCdAuxBottomSheetHelper getEventTradingBottomSheetHelper() {
      return m_eventTradingBottomSheetHelper;
   }

   @Override
   public void startOrderConditionsScreen(Context context, ActivityResultLauncher<Intent> activityResultLauncher, OrderConditionsFragmentParams params) {
      // The trailing argument is always true here, so every caller of this factory opens order
      // conditions in the same mode.
      OrderConditionsActivity.startForResult(context, activityResultLauncher, params, true);
   }

   /**
    * Builds the one-cancels-another order screen. The sec type filter is added only when supplied,
    * the transparent flag is always set, and launching through the caller's launcher delivers the
    * result to the callback that caller registered.
    */
   @Override
   public void startOneCancelsAnotherScreen(Context context, ActivityResultLauncher<Intent> activityResultLauncher, String[] companySearchSecTypes) {
      Intent startOcaOrderIntent = new Intent(context, OneCancelsAnotherOrderActivity.class);
      if (companySearchSecTypes != null) {
         // The array is encoded into one value by SecType.encodeFromArray, so the screen receives
         // a single extra rather than the array.
         startOcaOrderIntent.putExtra("cylerel.form.selectcontract.companySearchSecTypes", SecType.encodeFromArray(companySearchSecTypes));
      }
      startOcaOrderIntent.putExtra("cylerel.activity.transparent", true);
      activityResultLauncher.launch(startOcaOrderIntent);
   }

   @Override
   public ITradeWorldwide getTradeWorldwideHelper() {
      return m_tradeWorldwideHelper;
   }

   @Override
   public IDiscoverHelper getDiscoverHelper() {
      return m_discoverHelper;
   }

   @Override
   public IOptionsHelper getOptionsHelper() {
      return m_optionsHelper;
   }

   @Override
   public ISubscriptionMgr getSubscriptionMgr() {
      return m_subMgr;
   }

   @Override
   public IScannersHelper getScannersHelper() {
      return m_scannerHelper;
   }

   @Override
   public IOptAnalysisHelper getOptAnalysisHelper() {
      return m_optAnalysisHelper;
   }

   @Override
   public IIADisclosureHelper getIADisclosureHelper() {
      return m_IADisclosureHelper;
   }

   @Override
   public IOptExerciseHelper getOptExerciseHelper() {
      return m_optExerciseHelper;
   }

   @Override
   public ICQELoginMessageHelper getCQELoginMessageHelper() {
      return m_cqeLoginMessageHelper;
   }

   @Override
   public IClassProvider getClassProvider() {
      return m_classProvider;
   }

   @Override public IIbKeyHelper getIbKeyHelper() {
      return m_iBKeyHelper;
   }

   @Override
   public IMainProvider getMainProvider(Object provider) {
      // Returns null for any argument, so callers must handle a missing main provider.
      return null;
   }

   @Override public ITwsApp getTwsApp() {
      return m_twsApp;
   }

   @Override
   public IUserVoiceHelper getUserVoiceHelper() {
      return m_userVoiceHelper;
   }

   @Override
   public IPendingOcaOrderListStarter getPendingOcaOrderListStarter() {
      return m_pendingOcaOrderListStarter;
   }

   @Override
   public IDisclosuresHelper getDisclosuresHelper() {
      return m_disclosuresHelper;
   }

   @Override
   public boolean isBeta() {
      // Always returns false.
      return false;
   }

   @Override
   public INotificationProvider notificationProvider() {
      // Returns the notification provider field, which is not final, so this reflects any
      // reassignment made to it.
      return m_notificationProvider;
   }

   @Override
   public IStackCollapser stackCollapser() {
      // Returns the single stack collapser adapter, which forwards to the ActivityStackCollapser
      // singleton.
      return m_stackCollapser;
   }
}
