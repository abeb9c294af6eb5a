/*
 * Estimates a per-unit price for an order being entered and turns it into cash-to-shares or
 * shares-to-cash size estimates. getPriceForAmount picks the price source by order type: a limit
 * price bounded by the current ask or bid, a carried-through limit or stop price, or the
 * midpointPreferred fallback chain. Most price paths end in
 * OrderRulesResponse.applyPriceMagnifierIfNeeded. The estimate methods share midpointPreferred and
 * supportsFractionalSize before handing off to OrderUtils. A static set of contract ids records
 * which contracts have already shown the price-magnifier dialog, and clear() empties it.
 */
package cylerel.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.os.Bundle;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.SecType;

import control.IPriceProvider;
import control.Record;

import cylerel.shared.util.BaseUIUtil;

import java.util.HashSet;

import orders.CreateOrderRequest;
import orders.OrderRulesResponse;
import orders.OrderType;
import orders.OrderTypeToken;

import utils.NumberUtils;
import utils.S;
import utils.StringUtils;

public abstract class FractionalSizeUtils
{
	/**
	 * Contract ids, stored as strings, for which the price-magnifier dialog was already shown; the
	 * set is static and only emptied by clear(), so the warning appears once per contract until
	 * then.
	 */
	public static HashSet<String> s_conidsHadPriceMagWarnings = new HashSet<String>();
	/**
	 * Shows dialog id 165 at most once per contract id, passing the trading currency and magnifier
	 * as strings in the Bundle. It returns silently on a null contract, rules or activity, when
	 * the rules carry no price magnifier, or when the id is already recorded.
	 */
	public static void displayCashQtyWarningIfNeeded(ConidEx conid, OrderRulesResponse rules, Activity activity) {
		if (ConidEx.isNull(conid) ||
				rules == null ||
				activity == null ||
				!rules.hasPriceMagnifier() ||
				s_conidsHadPriceMagWarnings.contains(String.valueOf(conid.conid())) ) {
			return;
		}

		// The id is recorded before the dialog is requested, so even if showDialog throws, later
		// calls for this contract are suppressed.
		s_conidsHadPriceMagWarnings.add(String.valueOf(conid.conid()));
		Bundle data = new Bundle();
		data.putString("cylerel.order.rule.trading.currency", rules.tradingCurrency());
		data.putString("cylerel.order.rule.price.magnifier", rules.priceMagnifier() + "");
		activity.showDialog(165, data);
	}

	public static void clear() {
		s_conidsHadPriceMagWarnings.clear();
	}

	/**
	 * Unpacks the request's order type key, contract, prices and side and delegates to the full
	 * overload; Double.MAX_VALUE is the no-estimate result when either input is null.
	 */
	public static Double getPriceForAmount(Record recordOrSnapshot, CreateOrderRequest req, OrderRulesResponse rules ) {
		if ( recordOrSnapshot == null || req == null) {
			return Double.MAX_VALUE;
		}

		OrderTypeToken type = OrderTypeToken.getByKey(req.orderType());

		return getPriceForAmount(recordOrSnapshot, req.conidex(), type, req.limitPrice(), req.stopPrice(), req.side(), rules);
	}


	/**
	 * Returns the Double.MAX_VALUE sentinel when the record, conid or side is null, and returns it
	 * unmagnified for SLB contracts.
	 */
	public static Double getPriceForAmount(Record recordOrSnapshot, String conid, OrderTypeToken type, Double limitPrice, Double stopPrice, Character side, OrderRulesResponse rules ) {
		Double price = Double.MAX_VALUE;
		if (recordOrSnapshot != null && conid != null && side != null) {
			SecType secType = SecType.get(recordOrSnapshot.secType());

			if (secType == SecType.SLB) { // no estimates for this
				return price;
			}

            // Limit-style orders use the market-bounded limit price, stop-limit uses the limit
            // price, market barrier orders use the stop price, trailing and peg-to-other-contract
            // orders get the sentinel, and market-like types use the midpoint chain; any other
            // type keeps the sentinel.
            if (type == OrderTypeToken.LIMIT || type == OrderTypeToken.LIT || type == OrderTypeToken.LIMITONCLOSE) {
				price = lmtPriceForAmountEstimate(recordOrSnapshot, side, conid, limitPrice, rules);
			} else if (type == OrderTypeToken.STOP_LIMIT) {
				// carry through limit price
				price = OrderRulesResponse.applyPriceMagnifierIfNeeded(limitPrice, rules);
			} else if (OrderTypeToken.isMarketBarrierOrder(type)) {
				// market barriers like
				// market stop loss, or market if touched order: quantity estimate stop price.
				price = OrderRulesResponse.applyPriceMagnifierIfNeeded(stopPrice, rules);
			} else if (OrderTypeToken.isTrailingVariant(type) || OrderTypeToken.pegToOtherContract(type)) {
				// no direct price for trailing and pegged-to-other-contract orders; falls back to midpoint below
				price = Double.MAX_VALUE;
			} else if (type == OrderTypeToken.MARKET || type == OrderTypeToken.MKT_PROTECT // our midpoint approx
					|| type == OrderTypeToken.MARKET_TO_LIMIT // this starts as market
					|| type == OrderTypeToken.PEGMKT || type == OrderTypeToken.PEGMID
					|| type == OrderTypeToken.MARKETONCLOSE
					|| type == OrderTypeToken.BOX_TOP
					|| type == OrderTypeToken.RELATIVE
					|| type == OrderTypeToken.VOLATILITY
			) {
				//use snapshot for estimation purposes
				price = midpointPreferred(recordOrSnapshot, rules);
			}

			// Whatever the branch produced, a value S.isNull treats as empty is replaced by the
			// midpoint chain.
			if ( S.isNull(price) ){
				price = midpointPreferred(recordOrSnapshot, rules);
			}
		}
		return price;
	}

	public static Double lmtPriceForAmountEstimate(Record recordOrSnapshot,  Character side, String conid, Double limitPrice, OrderRulesResponse rules) {
		if ( BaseUtils.isNull(conid) ) {
			return Double.MAX_VALUE;
		}
		// A missing limit price is unboxed to MAX_VALUE first, so it loses to any parsed ask or
		// bid.
		Double result = S.safeUnbox(limitPrice, Double.MAX_VALUE);

		// side is unboxed here, so a null side throws; getPriceForAmount checks it before calling.
		// For a buy, an ask below the limit replaces it: limit 10.50 with ask 10.20 gives 10.20.
		// For any other side, a bid above the limit replaces it.
		if ( 'B' == side) {
			Double ask = NumberUtils.parseDouble(recordOrSnapshot.askPrice());
			if ( !S.isNull(ask) && (S.isNull(result) || result > ask ) ) {
				result = ask;
			}
		} else {
			Double bid = NumberUtils.parseDouble(recordOrSnapshot.bidPrice());
			if ( !S.isNull(bid) && (S.isNull(result) || result < bid)){
				result = bid;
			}
		}
		return OrderRulesResponse.applyPriceMagnifierIfNeeded(result, rules);
	}

	/**
	 * Tries mid price, then last, then close, then mark price. Last and close are stripped of
	 * non-numeric formatting before parsing; mid and mark are parsed as they are. If none is set,
	 * the MAX_VALUE sentinel still goes through the magnifier step.
	 */
	public static Double midpointPreferred(IPriceProvider pp, OrderRulesResponse rules) {
		Double price = Double.MAX_VALUE;
		if ( pp == null ) {
			return price;
		}
		String midPriceStr = pp.midPrice();
		if (BaseUtils.isNotNull(midPriceStr)) {
			price = NumberUtils.parseDouble(midPriceStr);
		} else if (BaseUtils.isNotNull(pp.lastPrice())) {
			price = NumberUtils.parseDouble(StringUtils.removeNonNumericFormatting(pp.lastPrice()));
		} else if (BaseUtils.isNotNull(pp.close())) {
			price = NumberUtils.parseDouble(StringUtils.removeNonNumericFormatting(pp.close()));
		} else if (BaseUtils.isNotNull(pp.markPrice())) {
			price = NumberUtils.parseDouble(pp.markPrice());
		}
		return OrderRulesResponse.applyPriceMagnifierIfNeeded(price, rules);
	}

	/**
	 * Cash-size entry is refused for futures, options, futures options and a null type.
	 */
	public static boolean supportsCashSize(SecType type) {
		return type != null && type != SecType.FUT && type != SecType.OPT && type != SecType.FOP;
	}

	/**
	 * Parses the position text to a share count and values it exactly like any quantity via
	 * getCashEstimate.
	 */
	public static String getIndependentPositionCashEstimate(IPriceProvider recordOrSnapshot, String position, OrderRulesResponse rules, Account account, boolean withConversion) {
		double shares = BaseUIUtil.parsePosition(position);
		return getCashEstimate(recordOrSnapshot, rules, account, shares, withConversion);
	}

	/**
	 * An empty string means no estimate: no usable price, quantity or account. It differs from
	 * getSharesEstimateFromCash only in passing false instead of true as the fourth argument.
	 */
	public static String getCashEstimate(IPriceProvider recordOrSnapshot, OrderRulesResponse rules, Account account, double quantity, boolean withConversion) {
		Double price = midpointPreferred(recordOrSnapshot, rules);
		if ( price == null || S.isNull(price) || S.isNull(quantity) || account==null) {
			return "";
		}
		boolean supportsFractionalSize = supportsFractionalSize(rules, account);
		return OrderUtils.getQuantityEstimateForDisplay(rules, price, OrderEntryDataHolder.N_A, false, supportsFractionalSize, quantity, withConversion, true );
	}

	public static String getSharesEstimateFromCash(IPriceProvider recordOrSnapshot, OrderRulesResponse rules, Account account, Double cash, boolean withConversion) {
		Double price = midpointPreferred(recordOrSnapshot, rules);
		if ( price == null || S.isNull(price) || S.isNull(cash) || account==null) {
			return "";
		}
		boolean spf = supportsFractionalSize(rules, account);
		return OrderUtils.getQuantityEstimateForDisplay(rules, price, OrderEntryDataHolder.N_A, true, spf, cash, withConversion, true );
	}

	/**
	 * Numeric counterpart of the display estimators: it returns MAX_VALUE instead of an empty
	 * string when no estimate is possible, and passes calculateInShares through to OrderUtils.
	 */
	public static double calculateSizeEstimate(IPriceProvider recordOrSnapshot, OrderRulesResponse rules, Account account, double userEnteredSize, boolean calculateInShares) {
		Double estPrice = midpointPreferred(recordOrSnapshot, rules);
		if ( estPrice == null || S.isNull(estPrice) || S.isNull(userEnteredSize) || account==null) {
			return Double.MAX_VALUE;
		}
		OrderRulesResponse orderRules = rules;
		boolean supportsFractionalSize = supportsFractionalSize(orderRules, account);
		return OrderUtils.calculateQuantityEstimate(orderRules, estPrice, calculateInShares, supportsFractionalSize, userEnteredSize);
	}

	/**
	 * All three conditions must hold: a quantityFractionalSize value on the rules, a MARKET order
	 * type definition that allows fractional submission, and account support. orderRules and
	 * account are dereferenced without null checks, so both must be non-null.
	 */
	public static boolean supportsFractionalSize(OrderRulesResponse orderRules, Account account) {
		OrderType marketDefinition = orderRules.getOrderTypes(true).gett(OrderTypeToken.MARKET);
		boolean isFractionalSizeSupportedIfLastTryMarketOk = marketDefinition != null && marketDefinition.allowsFractionalSizeSubmission();

		return !S.isNull(orderRules.quantityFractionalSize()) &&
				isFractionalSizeSupportedIfLastTryMarketOk &&
				account.supportsFractionalSize();
	}
}
