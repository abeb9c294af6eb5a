package control;

import AlvoVik.IBKey;

import cylerel.ibkey.model.IBKeyPlatformAccessor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import utils.SimulationValueHolder;

/**
 * What the app may offer. The static checks depend on the build flavour, read from the system
 * property {@value #FLAVOUR_PROPERTY}: "standard" (the default), "impact", "globaltrader" (an
 * Impact build for global users) or "hsbc" (an Impact build in HSBC's white label, signed in
 * through HSBC). The instance holds the features the server allows for the session: the login
 * reply lists their codes separated by commas.
 */
public class AllowedFeatures {
    public static final String FLAVOUR_PROPERTY = "cylerel.flavour";
    public static final String STANDARD = "standard";
    public static final String IMPACT = "impact";
    public static final String GLOBAL_TRADER = "globaltrader";
    public static final String HSBC = "hsbc";
    public static final String CHINA = "cn";

    /** Test switch: send the price management algo choice with orders. */
    public static final AtomicBoolean s_enablePriceAlgoAttribute = new AtomicBoolean(true);
    /** Test switch: show the new-item badges of the navigation menu on every item. */
    public static final AtomicBoolean s_forceNavMenuNewBadges = new AtomicBoolean(false);
    /** Test switch: treat the EU cost report of an order preview as received. */
    public static final AtomicBoolean s_simulateIbkrEuCostReport = new AtomicBoolean(false);
    /** Privacy mode (hiding amounts) on screens that support it; testers may switch it. */
    public static final SimulationValueHolder s_allowPrivacyMode = new SimulationValueHolder();
    /** Order conditions in the order ticket; testers may switch them. */
    public static final SimulationValueHolder s_allowOrderConditions = new SimulationValueHolder();

    /** Listeners of feature updates; they stay registered when the session's features are replaced. */
    private static final List<IFeaturesListener> s_listeners = new CopyOnWriteArrayList<>();

    private final Set<String> m_codes;

    /** @param codes the server's comma-separated feature codes; null or empty allows none */
    public AllowedFeatures(String codes) {
        Set<String> set = new LinkedHashSet<>();
        if (codes != null) {
            for (String code : codes.split(",")) {
                String trimmed = code.trim();
                if (!trimmed.isEmpty()) {
                    set.add(trimmed);
                }
            }
        }
        m_codes = Collections.unmodifiableSet(set);
    }

    /** The build flavour, lower case; "standard" when the property is not set. */
    public static String flavour() {
        String flavour = System.getProperty(FLAVOUR_PROPERTY);
        return flavour == null || flavour.trim().isEmpty() ? STANDARD : flavour.trim().toLowerCase();
    }

    /** Impact, global-trader and HSBC builds. */
    public static boolean impactBuild() {
        String flavour = flavour();
        return IMPACT.equals(flavour) || GLOBAL_TRADER.equals(flavour) || HSBC.equals(flavour);
    }

    public static boolean globalTrader() {
        return GLOBAL_TRADER.equals(flavour());
    }

    public static boolean impactNonGlobalTrader() {
        return impactBuild() && !globalTrader();
    }

    public static boolean useHsbcUi() {
        return HSBC.equals(flavour());
    }

    /** HSBC users sign in through HSBC (OAuth and Diffie-Hellman) instead of a password. */
    public static boolean zenithAuthRequired() {
        return useHsbcUi();
    }

    /** The feedback screens; not in the white-labelled HSBC build. */
    public static boolean allowFeedback() {
        return !useHsbcUi();
    }

    /** Promotion push notices; not in the white-labelled HSBC build. */
    public static boolean allowPromoPush() {
        return !useHsbcUi();
    }

    /** Carbon offsets, an Impact feature; not in the white-labelled HSBC build. */
    public static boolean allowCarbonOffsets() {
        return impactBuild() && !useHsbcUi();
    }

    /** Contract details of Impact builds shown by the monolith web app widgets. */
    public static boolean allowImpactCDMonolithWebapp() {
        return impactBuild();
    }

    /** IB Key banking (direct debit, deposit by check); not in the white-labelled HSBC build. */
    public static boolean allowIbKeyBanking() {
        return !useHsbcUi();
    }

    /** Direct debit needs IB Key banking in the build and IB Key activated on the device. */
    public static boolean allowIbKeyDirectDebit(boolean moreLogs, IBKeyPlatformAccessor accessor) {
        return allowIbKeyBanking() && IBKey.isAppActivatedLite(moreLogs, accessor);
    }

    /** Deposit by check needs IB Key banking in the build and IB Key activated on the device. */
    public static boolean allowIbKeyDepositCheck(boolean moreLogs, IBKeyPlatformAccessor accessor) {
        return allowIbKeyBanking() && IBKey.isAppActivatedLite(moreLogs, accessor);
    }

    /** Debit card banking needs IB Key banking in the build and IB Key activated on the device. */
    public static boolean allowIbKeyDebitCard(boolean moreLogs, IBKeyPlatformAccessor accessor) {
        return allowIbKeyBanking() && IBKey.isAppActivatedLite(moreLogs, accessor);
    }

    /** IB Key as the second factor (the welcome screen's IB Key button); not in the white-labelled HSBC build. */
    public static boolean twoFactorAllowed() {
        return !useHsbcUi();
    }

    /** The build for mainland China. */
    public static boolean cnBuild() {
        return CHINA.equals(flavour());
    }

    /** The HSBC build keeps the navigation to a few screens: account labels show the name only. */
    public static boolean limitedNavigation() {
        return useHsbcUi();
    }

    /** The HSBC build keeps the settings to a few: no theme choice, for one. */
    public static boolean limitedSettings() {
        return useHsbcUi();
    }

    /** Web apps signed on through SSO can be asked for only in a logged-in session. */
    public static boolean canRequestSSO() {
        return Control.instance().isLoggedIn();
    }

    /** The message center; not in the white-labelled HSBC build. */
    public static boolean allowMessageCenter() {
        return !useHsbcUi();
    }

    /** Statements and tax documents; not in the white-labelled HSBC build. */
    public static boolean allowStatementsAndTax() {
        return !useHsbcUi();
    }

    /** Trading a single option leg from the option screens; not in the white-labelled HSBC build. */
    public static boolean allowSingleSideOptionTrading() {
        return !useHsbcUi();
    }

    /** Market data (last price and change) on the rows of one-cancels-another orders. */
    public static boolean allowOCAMktData() {
        return true;
    }

    /** Adds a listener of feature updates. */
    public void addListener(IFeaturesListener listener) {
        if (!s_listeners.contains(listener)) {
            s_listeners.add(listener);
        }
    }

    public void removeListener(IFeaturesListener listener) {
        s_listeners.remove(listener);
    }

    /** Tells the listeners that the session's features were updated, or that an update failed. */
    public static void notifyListeners(AllowedFeatures features, boolean success) {
        for (IFeaturesListener listener : s_listeners) {
            listener.onFeaturesUpdated(features, success);
        }
    }

    /** True when the server allowed the feature with this code. */
    public boolean has(String code) {
        return m_codes.contains(code);
    }

    /** The position-context button on positions. */
    public boolean allowShowPositionContext() {
        return has("show_position_context");
    }

    /** Position context data in the portfolio. */
    public boolean allowPositionContext() {
        return has("position_context");
    }

    /** Position values converted to the base currency. */
    public boolean allowShowPositionValuesInBaseCurrency() {
        return has("position_values_base_currency");
    }

    /** The fourth generation of the contract details screen. */
    public boolean contractDetails4Allowed() {
        return has("contract_details_4");
    }

    /** The fourth contract details screen, allowed and switched on for the user (unless the user went back to the legacy one). */
    public boolean contractDetails4AllowedAndOn() {
        return contractDetails4Allowed() && has("contract_details_4_on") && !cylerel.shared.persistent.Config.INSTANCE.showLegacyContractDetails();
    }

    /** Swapping the up and down tick colours. */
    public boolean allowTickColorInversion() {
        return has("tick_color_inversion");
    }

    /** Futures shown with their full description instead of a truncated one. */
    public boolean allowFuturesDisambiguation() {
        return has("futures_disambiguation");
    }

    /** The option wizard instead of the option chain. */
    public boolean allowOptionWizard() {
        return has("option_wizard");
    }

    /** The transfers tab of the orders and trades screen. */
    public boolean allowTransactionsWebAppTab() {
        return has("transactions_web_app");
    }

    /** Links filtered by the user's access rights. */
    public boolean allowUarLinksProcessing() {
        return has("uar_links");
    }

    /** The session is read-only. */
    public boolean readOnlyAccess() {
        return has("read_only");
    }

    /** Event contracts. */
    public boolean eventContractsAllowed() {
        return has("event_contracts");
    }

    /** The tax optimizer web app. */
    public boolean allowWebTaxOpt() {
        return has("web_tax_optimizer");
    }

    /** The post-trade screen. */
    public boolean allowPostTradeExperience() {
        return has("post_trade");
    }

    /** The post-trade web app. */
    public boolean allowPostTradeExpWebApp() {
        return has("post_trade_web_app");
    }

    /** Currency conversion. */
    public boolean allowFXConversion() {
        return has("fx_conversion");
    }

    /** Option exercise. */
    public boolean allowOptionExercise() {
        return has("option_exercise");
    }

    /** Option exercise turned off for the user. */
    public boolean disableOptionExercise() {
        return has("disable_option_exercise");
    }

    /** Impact for global (non-US) users. */
    public boolean allowImpactGlobal() {
        return has("impact_global");
    }

    /** Trading from the chart. */
    public boolean allowChartTrader() {
        return has("chart_trader");
    }

    /** Client questionnaires. */
    public boolean allowCQE() {
        return has("cqe");
    }

    /** The news web app. */
    public boolean allowWebNews() {
        return has("web_news");
    }

    /** Positions split by partition. */
    public boolean allowPartitionPortfolio() {
        return has("partition_portfolio");
    }

    /** Decision makers on orders. */
    public boolean allowMobileDecisionMaker() {
        return has("decision_maker");
    }

    /** FYI notices. */
    public boolean allowFyi() {
        return has("fyi");
    }

    /** The data-source attribution on orders. */
    public boolean showGfisAttribution() {
        return has("gfis_attribution");
    }

    /** The user has an IBKR Lite account. */
    public boolean liteUser() {
        return has("lite");
    }

    /** The user's account application is not finished. */
    public boolean isApplicant() {
        return has("applicant");
    }

    /** Trading settings and presets. */
    public boolean allowTradingSettings() {
        return has("trading_settings");
    }

    /** Chart study settings. */
    public boolean allowStudyConfig() {
        return has("study_config");
    }

    /** Stock scanners. */
    public boolean allowStockScanners() {
        return has("stock_scanners");
    }

    /** Exchange codes on order rows. */
    public boolean allowShowExchanges() {
        return has("show_exchanges");
    }

    /** Research. */
    public boolean allowResearch() {
        return has("research");
    }

    /** Physical delivery details. */
    public boolean allowPhysicalDelivery() {
        return has("physical_delivery");
    }

    /** iBot shortcuts. */
    public boolean allowIBotShortcuts() {
        return has("ibot_shortcuts");
    }

    /** The iBot assistant. */
    public boolean allowIBBot() {
        return has("ibot");
    }

    /** The homepage configuration screen. */
    public boolean allowHomepageConfigScreen() {
        return has("homepage_config");
    }

    /** The financial lens web app. */
    public boolean allowFinLens() {
        return has("fin_lens");
    }

    /** Crypto Plus. */
    public boolean allowCryptoPlus() {
        return has("crypto_plus");
    }

    /** Crypto trading. */
    public boolean allowCrypto() {
        return has("crypto");
    }

    /** Closing all positions at once. */
    public boolean allowCloseAll() {
        return has("close_all");
    }

    /** The calendar web app. */
    public boolean allowCalendar() {
        return has("calendar");
    }

    /** Attaching orders to a working order. */
    public boolean allowAttachToWorkingOrder() {
        return has("attach_to_working_order");
    }

    /** Order presets loaded in the background. */
    public boolean allowAsyncPresets() {
        return has("async_presets");
    }

    /** Account data on demand. */
    public boolean allowAccountOnDemand() {
        return has("account_on_demand");
    }

    @Override
    public String toString() {
        return "AllowedFeatures" + m_codes;
    }

    /** One-cancels-another order groups in the order ticket. */
    public static boolean allowOCA() {
        return true;
    }

    /** Whether the ticket always previews an order before it is sent, whatever the rules say. */
    public static boolean orderPreviewForcedInAnyCase() {
        return false;
    }

    /** Contract details page through the contracts of the list they were opened from. */
    public static boolean allowContractDetailsPaging() {
        return control.Control.instance().allowedFeatures().has("contract_details_paging");
    }
}
