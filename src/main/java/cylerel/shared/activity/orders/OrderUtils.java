package cylerel.shared.activity.orders;

import account.Account;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.connection.util.BaseUtils;

import contract.SecType;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import orders.OrderRulesResponse;
import orders.OrderType;
import orders.OrderTypeToken;
import orders.TimeInForce;

import utils.NumberUtils;
import utils.S;
import utils.dialog.TwsDialogFragment;
import utils.dialog.TwsDialogFragmentParams;

/**
 * Helpers of the order screens.
 */
public final class OrderUtils {
    /**
     * Tag of the dialog that says an order's status could not be got.
     */
    public static final String STATUS_REQUEST_FAIL_DIALOG_TAG = "OrderUtils.statusRequestFail";

    private OrderUtils() {
    }

    /**
     * Makes the activity close when the user confirms the dialog of showOrderStatusRequestDialog:
     * without its order's status the screen has nothing to show. Called on each view creation,
     * since the dialog outlives a recreated activity.
     */
    public static void setStatusRequestFailListener(Activity activity) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        fragmentActivity.getSupportFragmentManager().setFragmentResultListener(STATUS_REQUEST_FAIL_DIALOG_TAG, fragmentActivity,
                (requestKey, result) -> {
                    if (result.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == TwsDialogFragment.RESULT_CODE_OK) {
                        fragmentActivity.finish();
                    }
                });
    }

    /**
     * Tells the user that the order's status could not be got, and why.
     */
    public static void showOrderStatusRequestDialog(Activity activity, String message) {
        TwsDialogFragmentParams params = new TwsDialogFragmentParams(STATUS_REQUEST_FAIL_DIALOG_TAG, false,
                L.getString(R.string.ORDER_STATUS_REQUEST_FAILED), message, L.getString(R.string.CLOSE),
                L.getString(R.string.CANCEL), null, null);
        TwsDialogFragment.Companion.tryShowIfNotSuppressed(((FragmentActivity) activity).getSupportFragmentManager(),
                params, STATUS_REQUEST_FAIL_DIALOG_TAG, null);
    }

    /**
     * The buying power (or available funds) as the server formatted it, or the "not available"
     * text when there is none.
     */
    public static String formatBuyingPower(String buyingPower, String notAvailable) {
        return BaseUtils.isNull(buyingPower) ? notAvailable : buyingPower;
    }

    /**
     * The other side of a size at this price: the shares a cash amount buys (calculateInShares),
     * rounded down to the rules' fractional decimals when fractions are supported, else to whole
     * shares; or the cash a quantity of shares costs. Double.MAX_VALUE when there is no price.
     */
    public static double calculateQuantityEstimate(OrderRulesResponse rules, Double price, boolean calculateInShares,
                                                   boolean supportsFractionalSize, double size) {
        if (S.isNull(price) || price <= 0 || !S.isValidValue(size)) {
            return Double.MAX_VALUE;
        }
        if (!calculateInShares) {
            return size * price;
        }
        int decimals = supportsFractionalSize ? S.safeUnbox(rules != null ? rules.quantityFractionalSize() : null, 0) : 0;
        return BigDecimal.valueOf(size / price).setScale(decimals, RoundingMode.DOWN).doubleValue();
    }

    /**
     * The estimate of calculateQuantityEstimate as the form shows it: shares with the decimals they
     * have, or cash with two decimals and the rules' trading currency (withCurrency), after "~ "
     * (approximate). The notAvailable text when there is no estimate.
     */
    public static String getQuantityEstimateForDisplay(OrderRulesResponse rules, Double price, String notAvailable, boolean calculateInShares,
                                                       boolean supportsFractionalSize, double size, boolean withCurrency, boolean approximate) {
        double estimate = calculateQuantityEstimate(rules, price, calculateInShares, supportsFractionalSize, size);
        if (!S.isValidValue(estimate)) {
            return notAvailable;
        }
        String text = calculateInShares ? NumberUtils.toDisplayStringAvoidExponential(estimate) : NumberUtils.toString(estimate, 2);
        String currency = rules != null ? rules.tradingCurrency() : null;
        if (!calculateInShares && withCurrency && BaseUtils.isNotNull(currency)) {
            text += " " + currency;
        }
        return approximate ? "~ " + text : text;
    }

    /**
     * The symbol put before prices of the currency ("$" for USD), or null when the currency is
     * unknown or has no symbol of its own.
     */
    public static String getCurrencyPrefixIfNeeded(String currency) {
        if (currency == null || currency.isEmpty()) {
            return null;
        }
        try {
            final String symbol = java.util.Currency.getInstance(currency).getSymbol(java.util.Locale.US);
            return symbol.equals(currency) ? null : symbol;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The order's contract details shown under its symbol (an option's expiry and strike, a
     * future's month); null when the description has none.
     */
    public static String getContractDetailsForOrderRow(amc.datamodel.orders.BaseOrderRow row) {
        return row.getDescriptionPart2();
    }

    /**
     * The filled quantity: the server's formatted fill, else the fill as a number ("0" for none).
     */
    public static String getFillValueString(String formattedCumFill, Number cumFill) {
        if (com.connection.util.BaseUtils.isNotNull(formattedCumFill)) {
            return formattedCumFill;
        }
        if (cumFill == null) {
            return "0";
        }
        final double fill = cumFill.doubleValue();
        return fill == Math.rint(fill) ? String.valueOf((long) fill) : String.valueOf(fill);
    }

    /**
     * Whether an order in this status opens in the order ticket: one that is not over yet.
     */
    public static boolean allowOrderEditOpening(String orderStatus) {
        return !cylerel.shared.orders.OrderStatus.doneOrCancelled(orderStatus);
    }

    /**
     * Hands the EU cost report (from an order's what-if preview) to the callback, to be turned into
     * a PDF by the web API's cost report service.
     */
    public static void prepareIBKRCostReportJsonToPublish(org.json.JSONObject report, ICostReportCallback callback) {
        if (report == null) {
            callback.fail(cylerel.shared.i18n.L.getString(cylerel.shared.R.string.LYNX_COST_REPORT_ERROR2));
            return;
        }
        callback.readyToPublish(report, cylerel.shared.web.ImpactRemoteAPI.baseUrl() + "/costreport/ibkr", "ibkr");
    }

    /** The JSON for a log: its amounts and names hidden unless the extended log is on. */
    public static String obfuscateJsonFoLogIfNeeded(String json) {
        return utils.S.extLogEnabled() || json == null ? json : json.replaceAll("\"([^\"]+)\":\"[^\"]*\"", "\"$1\":\"***\"");
    }

    /**
     * Hands an EU costs and charges report to the callback with the web API's report service
     * ({web API base}/costreport/{get|save}?secType=...) and the report's text for its q= query.
     */
    public static void prepareLynxCostReportJsonToPublish(String secType, org.json.JSONObject report,
                                                          ICostReportCallback.CostReportType type, ICostReportCallback callback) {
        if (report == null) {
            callback.fail(cylerel.shared.i18n.L.getString(cylerel.shared.R.string.LYNX_COST_REPORT_ERROR2));
            return;
        }
        final String url = cylerel.shared.web.ImpactRemoteAPI.baseUrl() + "/costreport/" + type.name().toLowerCase()
                + "?secType=" + com.connection.util.BaseUtils.notNull(secType);
        callback.readyToPublish(report, report.toString(), url);
    }

    /** Whether a position text (as the account sends it) holds a non-zero position. */
    public static boolean hasPosition(String position) {
        if (BaseUtils.isNull(position)) {
            return false;
        }
        try {
            return Double.parseDouble(position.replace(",", "")) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A fund sold or exchanged: its size may have decimals whatever the rules say. */
    public static boolean isFundSellOrExchange(Character side, SecType secType) {
        return SecType.isFund(secType) && side != null && side != 'B';
    }

    /** Whether the size may have decimals: the rules give decimals for the order type, and the account takes them. */
    public static boolean supportsFractionalSize(OrderRulesResponse rules, Account account, OrderType orderType, SecType secType) {
        return rules != null && S.safeUnbox(rules.quantityFractionalSize(), 0) > 0
                && (Account.isNullOrHint(account) || account.supportsFractionalSize())
                && !rules.verifyFractionPrecision(orderType, 0.5);
    }

    /**
     * Whether the order may be sized by amount: the rules give a cash step, the account and the
     * order type take it (market or limit), and the order is in no OCA group.
     */
    public static boolean isCashQtyAllowed(OrderType orderType, OrderRulesResponse rules, Account account, SecType secType, boolean hasOca) {
        final OrderTypeToken token = orderType != null ? orderType.token() : null;
        return rules != null && rules.cashQuantityIncrement() != null && !hasOca
                && (Account.isNullOrHint(account) || account.supportsCashSize())
                && (token == null || token == OrderTypeToken.MARKET || token == OrderTypeToken.LIMIT);
    }

    /**
     * A crypto order's quantity for an amount at this price: in the base currency (the coins the
     * amount buys) or in cash; Double.MAX_VALUE when there is no price.
     */
    public static double calculateCryptoQuantityEstimate(OrderRulesResponse rules, Double price, boolean inBaseCurrency, Double amount) {
        return calculateQuantityEstimate(rules, price, inBaseCurrency, true, S.safeUnbox(amount, Double.MAX_VALUE));
    }

    /**
     * Checks a size before the order goes: null when it is good, else the message. A size must be
     * positive, a multiple of the rules' lot, with no more decimals than the rules, the order type,
     * the account and the algo take, and in cash only where cash sizes are allowed.
     */
    public static String verify(Double qty, String displayQty, Account account, OrderType orderType, OrderRulesResponse rules,
                                boolean inCash, String algoStrategy, SecType secType, boolean hasOca) {
        final String invalid = L.getString(R.string.YOUR_ORDER_QUANTITY_IS_NOT_VALID);
        if (S.isNull(qty) || qty <= 0) {
            return invalid;
        }
        if (inCash) {
            return isCashQtyAllowed(orderType, rules, account, secType, hasOca) ? null
                    : L.getString(R.string.YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES);
        }
        final Integer multiple = rules.requiredMultiple();
        if (multiple != null && multiple > 0 && qty % multiple != 0) {
            return invalid;
        }
        final boolean fractionsTaken = isFundSellOrExchange(rules.side(), secType) || supportsFractionalSize(rules, account, orderType, secType);
        if (qty % 1 != 0 && (!fractionsTaken || rules.verifyFractionPrecision(qty) || rules.verifyFractionPrecision(algoStrategy, qty))) {
            return invalid;
        }
        return null;
    }

    /** The TIF of this key in the list, in a value holder; the holder's value is null when the list lacks it. */
    public static OrderParamValueHolder findTif(List tifs, String key) {
        for (int i = 0; tifs != null && i < tifs.size(); i++) {
            final Object tif = tifs.get(i);
            if (tif instanceof TimeInForce && BaseUtils.equals(((TimeInForce) tif).token().key(), key)) {
                return new OrderParamValueHolder(tif);
            }
        }
        return new OrderParamValueHolder(null);
    }
}
