package cylerel.shared.activity.orders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.connection.util.BaseUtils;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.math.BigDecimal;
import java.math.RoundingMode;

import orders.OrderRulesResponse;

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
}
