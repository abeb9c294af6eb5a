/*
 * Shared display rules for IMPACT screens. It builds a symbol-plus-exchange label, decides whether
 * the exchange should be shown for a Record or for raw fields, formats a value with its currency,
 * and checks white-label flags for the app name and for FAQ and account-management entries.
 */
package cylerel.shared.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.connection.util.BaseUtils;

import contract.SecType;

import control.AllowedFeatures;
import control.Control;
import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import lang.CL;

import utils.FeaturesHelper;
import utils.S;

/**
 * Utilities to be shared among IMPACT modules.
 */
public abstract class ImpactUtils {
    public static CharSequence symbolExchangeSpannableForImpact(Context ctx, CharSequence symbol, CharSequence exchange) {
        // The symbol keeps full size. The span starts at the symbol's length, so the separating
        // space and the exchange are shrunk. For example, "AAPL" and "NASDAQ" give a span from 4
        // to 11.
        SpannableStringBuilder sb = new SpannableStringBuilder(S.notNull(symbol)).append(" ");
        sb.append(S.notNull(exchange));
        float sizeCoef = AllowedFeatures.useHsbcUi() ?
                0.7f : 0.5f;
        sb.setSpan(
                new RelativeSizeSpan(sizeCoef),
                S.notNull(symbol).length(),
                sb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb ;
    }

    public static boolean showExchange(Record rec) {
        // A null record never shows an exchange.
        return rec != null &&
            showExchange(
                rec.impactTradeEligible(),
                rec.getExchangeOrListingExchange(),
                rec.secType(),
                rec.currency(),
                rec.extPosHolder(),
                rec.directedExchange(),
                rec.conidExchObj().isCombo()
            );
    }

    public static boolean showExchange(Boolean impactTradeEligible,
                                        String exchange,
                                        String secType,
                                        String currency,
                                        String extPosHolder,
                                        String directedExchange,
                                        boolean isCombo) {
        // The exchange must be present and not "SMART", the type must not be CASH or IND, and the
        // position must be neither a combo nor externally held. Beyond that, one of the following
        // must hold: global IMPACT is allowed, the order has a directed exchange, the instrument
        // is not IMPACT-eligible (unknown counts as eligible), or the currency is known and not
        // USD.
        return BaseUtils.isNotNull(exchange) &&
                !SecType.CASH.key().equals(secType) &&
                !SecType.IND.key().equals(secType) &&
                !"SMART".equals(exchange) &&
                !isCombo &&
                BaseUtils.isNull(extPosHolder) &&
                (Control.instance().allowedFeatures().allowImpactGlobal() ||
                        BaseUtils.isNotNull(directedExchange)/*allow always on directed orders*/ ||
                        !S.safeUnbox(impactTradeEligible, true) ||
                        (currency != null && !"USD".equals(currency)));
    }

    public static String whiteLabeledAppName() {
        return !Control.whiteLabeled() ?
                L.getWhiteLabeledString(R.string.IMPACT_IMPACT_BY_2, new String[]{"${mobileTws}", "${companyName}"}) :
                CL.applyAllWhiteLabeledTags("${mobileTws}");
    }

    /** Combine the actual value and currency. */
    public static String combineValueAndCurrency(String value, String currency) {
        if (BaseUtils.isNotNull(value) && BaseUtils.isNotNull(currency)) {
            // USD or "$" is written as a prefix placed after any leading sign, so "+1.5" becomes
            // "+$1.5" and "10" becomes "$10". Any other currency is appended, so "10" with "EUR"
            // becomes "10 EUR". If either value is missing, the value is returned without change.
            if ("USD".equals(currency) || "$".equals(currency)) {
                final char c = value.charAt(0);
                if (c == '+' || c == '-') {
                    value = c + "$" + value.substring(1);
                } else {
                    value = "$" + value;
                }
            } else {
                value +=  " " + currency;
            }
        }
        return BaseUtils.notNull(value);
    }
    public static boolean showAccountMgmt() {
        return !Control.whiteLabeled();
    }
    public static boolean allowFaqBrowser() {
        // && binds tighter than ||. The browser is allowed on builds that are not white-labeled,
        // or on white-labeled builds where the feature flag is on and the user is not a demo user.
        return !Control.whiteLabeled() ||
                FeaturesHelper.instance().showFaqBrowserWB() &&
                        !Control.instance().userAccountTypes().isDemoUser();
    }
    public static boolean allowFaqTopics() {
        return !Control.whiteLabeled();
    }
}
