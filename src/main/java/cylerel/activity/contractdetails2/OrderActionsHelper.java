/*
 * Builds and launches the intents behind order actions on a selected contract: closing, rolling or
 * exercising a held position, opening the exit-strategy tool, creating a trade alert and copying
 * an existing order. Instance methods read the contract data, position and portfolio type fixed at
 * construction, while the static methods take everything as arguments. Most flows end by starting
 * the order-edit activity with extras under shared key strings, so these keys must match what that
 * activity reads. The exit-strategy flow is two-step: showExitStrategyTool starts it for a result,
 * and processExitStrategyActivityResult must be called from the caller's onActivityResult to
 * reopen order entry with the chosen prices.
 */
package cylerel.activity.contractdetails2;

import account.Account;

import alerts.AlertInfo;
import alerts.ConditionType;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.ContractInfo;
import contract.SecType;

import control.Control;
import control.Record;
import control.SharedAbstractRecordData;
import control.Side;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.combo.webapp.WebAppComboActivity;
import cylerel.activity.contractdetails.ContractDetailsActUtils;
import cylerel.activity.orders.ExitStrategyActivity;
import cylerel.shared.activity.alerts.AlertParamsParcelable;
import cylerel.shared.activity.alerts.ConditionInfoParcelableWrapper;
import cylerel.shared.activity.base.ActivityStateMask;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.OrderDataParcelable;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.options.OptionsUtils;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Objects;

import orders.AbstractOrderData;
import orders.OrderStatusRecord;

import portfolio.Position;

import uportfolio.UPortfolioType;

import utils.S;

public class OrderActionsHelper {
	public final BaseActivity m_activity;
	public final ContractSelectedParcelable m_data;
	public final Position m_position;
	public final UPortfolioType m_portfolioType;

	/**
	 * This constructor leaves position and portfolio type null, so the no-argument
	 * closePosition(), rollPosition() and getUnderlyingConid() need the four-argument form.
	 */
	public OrderActionsHelper(BaseActivity activity, ContractSelectedParcelable data) {
		this(activity, data, null, null);
	}

	public OrderActionsHelper(BaseActivity activity, ContractSelectedParcelable data, Position position, UPortfolioType portfolioType) {
		m_activity = activity;
		m_data = data;
		m_position = position;
		m_portfolioType = portfolioType;
	}

	public void exerciseOption() {
		SharedFactory.getOptExerciseHelper().startActivity(m_activity, m_data.conidExch());
	}

	public void closePosition() {
		closePosition(m_position.position());
	}

	/**
	 * Event-trading contracts skip the ticket and open the event trader order screen; other
	 * contracts get an order-edit ticket prefilled to offset the given position.
	 */
	public void closePosition(String position) {
		if (m_data.contractInfo().isEventTrading()) {
			ContractDetailsActUtils.openEventTraderOrder(m_activity, m_data.conidExchObj().conid(), true);
			return;
		}

		S.debug("createClosePositionOrder()");

		double size = BaseUIUtil.parsePosition(position);
		// short position is closed by buying, long position by selling
		char orderSide = size < 0 ? 'B' : 'S';

		Intent i = new Intent(m_activity, SharedFactory.getClassProvider().getOrderEditActivity());
		i.putExtra("cylerel.contractdetails.data", m_data);
		// The size goes in still signed as parsed, next to the separately derived side and the
		// close and same-record flags.
		i.putExtra("cylerel.act.contractdetails.orderSize", size);
		i.putExtra("cylerel.act.contractdetails.orderSide", orderSide);
		i.putExtra("cylerel.act.contractdetails.orderClose", true);
		i.putExtra("cylerel.activity.orders.sameRecord", true);

		// With a non-pending account the launch goes through the activity's read-only/read-write
		// switch logic; otherwise the ticket starts directly.
		if (Control.instance().notPendingAccount()) {
			m_activity.roRwSwitchLogic().startActivityRwMode(i);
		} else {
			m_activity.startActivity(i);
		}
	}

	public void rollPosition() {
		rollPosition(m_position.position());
	}

	/**
	 * Opens the combo web app in roll-over mode, seeded with the current contract and its signed
	 * position size as the leg to roll; the outcome comes back under REDIRECT_TO_TARGET_ACTIVITY.
	 */
	public void rollPosition(String position) {
		String underlying = m_data.quoteItem().underlying();
		double size =  BaseUIUtil.parsePosition(position);
		ConidEx normalOptionComboIdEx = m_data.conidExchObj();
		String firstComboLegsSecType = m_data.getSecType();
		// The underlying is resolved from m_position, not from the position string passed in, so
		// an option roll needs a helper built with a position.
		ConidEx underlyingIdEx = new ConidEx(getUnderlyingConid());
		Pair<ConidEx, Double> rollOverOption = Pair.create(normalOptionComboIdEx, size);

		// requireNonNull throws here when the quote has no underlying, before any activity is
		// started.
		OptionsUtils.ComboWebAppStartParams rollOverParams = OptionsUtils.ComboWebAppStartParams.prepareParamsRollOverMode(underlyingIdEx, Objects.requireNonNull(underlying),
				SecType.get(firstComboLegsSecType), rollOverOption, true);

		Intent rollIntent = WebAppComboActivity.getStartActivityIntent(
			m_activity, rollOverParams, false);
		m_activity.startActivityForResult(rollIntent, ActivityRequestCodes.REDIRECT_TO_TARGET_ACTIVITY);
	}
	public String getUnderlyingConid() {
		return getUnderlyingConid(m_position);
	}

	/**
	 * For option and futures-option contracts the underlying comes from the position, preferring
	 * the ultimate underlying conid and falling back to the direct one; a leg is first swapped for
	 * its parent, looked up in the m_portfolioType portfolio. Any other security type returns the
	 * contract's own conid-exchange string.
	 */
	public String getUnderlyingConid(Position position) {
		if (SecType.isOptionOrFOP(SecType.get(m_data.getSecType()))) {
			if (position.isLeg()) {
				Position parent = Control.instance().uPortfolio(m_portfolioType).getPositionByConidEx(position.parentPosition().conidex());
				return !BaseUtils.isNull(parent.ultimateUnderlyingConid()) ? parent.ultimateUnderlyingConid() : parent.underlyingConid();
			} else {
				return !BaseUtils.isNull(position.ultimateUnderlyingConid()) ? position.ultimateUnderlyingConid() : position.underlyingConid();
			}
		} else {
			return m_data.conidExchObj().conIdExchange();
		}
	}

	public static void showExitStrategyToolFromTrade(
		BaseActivity act,
		ContractSelectedParcelable contractDetailsParams,
		Character orderSide,
		Long orderIdToSet
	) {
		// orderSide is unboxed here, so a null Character throws before anything starts.
		showExitStrategyTool(act, act.createSubscriptionKey(), contractDetailsParams, orderIdToSet, Side.get(orderSide.charValue()));
	}

	public static void showExitStrategyTool(Activity act, BaseSubscription.SubscriptionKey key, ContractSelectedParcelable data, Long orderIdToSet, Side forcedOrderSide) {
		// The cast requires act to be a BaseActivity; the key and data are then attached to the
		// exit-strategy intent.
		ActivityStateMask states = ((BaseActivity)act).states();
		S.log("PTE.showExitStrategy(orderId=" + orderIdToSet + ") states: " + states, true);
		// A paused host drops the request with a warning instead of starting an activity over it.
		if (states.paused()) {
			S.warning("ignored showExitStrategyTool: OrderEditActivity is paused");
			return;
		}

		try {
			if (false) {
				throw (PackageManager.NameNotFoundException) null;
			}

			Intent i = ExitStrategyActivity.createIntent(act, forcedOrderSide.code());
			i.putExtra("cylerel.act.order.orderId", orderIdToSet);
			// use contract details data
			addContractDetailsExtras(data, i, key);

			act.startActivityForResult(i, ActivityRequestCodes.EXIT_STRATEGY_REQUEST);

		} catch (PackageManager.NameNotFoundException e) {
			S.err("showExitStrategyTool error: " + e, e);
		}
	}

	public static void addContractDetailsExtras(ContractSelectedParcelable data, Intent output, BaseSubscription.SubscriptionKey key) {
		output.putExtra("cylerel.contractdetails.data", data);
		output.putExtra("cylerel.contractdetails.index", key.activityKey());
	}
	/**
	 * On an OK exit-strategy result the current activity is finished and replaced by a new
	 * order-edit activity built from a copy of its own extras plus any returned profit-taker and
	 * stop-loss prices. Other request codes and results are ignored.
	 */
	public static void processExitStrategyActivityResult(Activity activity, int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == ActivityRequestCodes.EXIT_STRATEGY_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				activity.finish();
				Bundle extras = new Bundle(activity.getIntent().getExtras());
				Intent intent = new Intent(activity, SharedFactory.getClassProvider().getOrderEditActivity());
				intent.putExtras(extras);

				// Each price is copied only when the result carries it, so the Double.MAX_VALUE
				// default is just a fallback after the hasExtra check.
				if (resultIntent.hasExtra("cylerel.activity.exit.strategy.profit.taker.price")) {
					intent.putExtra("cylerel.activity.exit.strategy.profit.taker.price",
						resultIntent.getDoubleExtra("cylerel.activity.exit.strategy.profit.taker.price", Double.MAX_VALUE));
				}
				if (resultIntent.hasExtra("cylerel.activity.exit.strategy.stop.loss.price")) {
					intent.putExtra("cylerel.activity.exit.strategy.stop.loss.price",
						resultIntent.getDoubleExtra("cylerel.activity.exit.strategy.stop.loss.price", Double.MAX_VALUE));
				}
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Builds an alert-editor intent holding one trade condition for the contract, with side as the
	 * condition value; data and account may be null.
	 */
	public static Intent createAlertIntent(Activity activity, ContractSelectedParcelable data, String side, Account account) {
		ContractInfo contractInfo = data != null ? data.contractInfo() : null;

		// exchange
		String exch = null;
		ConidEx conidEx = contractInfo != null ? contractInfo.conidEx() : null;
		if (conidEx != null) {
			exch = conidEx.exchange();
		}
		// The exchange from the contract, possibly null, is passed through the listing-exchange
		// resolution before use.
		exch = SharedAbstractRecordData.getExchangeOrListingExchange(exch, null);
		AlertInfo.ConditionInfo condition = new alerts.AlertInfo.ConditionInfo();
		condition.type(ConditionType.CONDITION_TRADE.key());
		// The symbol falls back to "*" without contract info and the exchange to "*" when none
		// resolves, so no data and no exchange give "*@*".
		condition.conidEx((contractInfo != null ? contractInfo.symbol() : "*") + "@" + (BaseUtils.isNotNull(exch) ? exch : "*"));
		condition.value(side);
		condition.logicBind("o");
		ArrayList<ConditionInfoParcelableWrapper> conditionList = new ArrayList<>();
		conditionList.add(new ConditionInfoParcelableWrapper(condition));

		AlertParamsParcelable alert = new AlertParamsParcelable("", "", conditionList, false, null, false);
		Intent intent = new Intent(activity, SharedFactory.getClassProvider().getAlertEditActivity());
		intent.putExtra("cylerel.activity.alerts.AlertData", alert);
		intent.putExtra("cylerel.activity.transparent", true);
		// The account extra is added only when an account is given.
		if (account != null) {
			intent.putExtra("cylerel.act.order.account", account.accountOrAllocId());
		}
		return intent;
	}

	/**
	 * Copies an order from a live status record: it does nothing unless both records exist and the
	 * status carries a message, and returns silently when the status has no size. It never
	 * finishes the calling activity.
	 */
	public static void placeOrderCopy(Activity activity, Record rec, OrderStatusRecord orderStatusRecord, boolean duplicateWithOppositeSide)
	{
		if (rec != null && orderStatusRecord != null && orderStatusRecord.messageNotNull()) {
			ContractSelectedParcelable contractData = ContractSelectedParcelable.createFromRecord(rec);
			Bundle extras = new Bundle();
			extras.putParcelable("cylerel.contractdetails.data", contractData);
			Number orderSize = orderStatusRecord.size();

			if (orderSize == null) {
				return;
			}

			extras.putDouble("cylerel.act.contractdetails.orderSize", orderSize.doubleValue());
			extras.putBoolean("cylerel.activity.orders.sameRecord", true);

			placeOrderCopy(activity, extras, new AbstractOrderData.StatusRecordOrderData(orderStatusRecord, null), duplicateWithOppositeSide, false);
		}
	}

	/**
	 * Opens a new order ticket from the source extras plus a parcelable copy of the order data,
	 * keeping its side or flipping it. The caller is finished first only when asked.
	 */
	public static void placeOrderCopy(Activity activity, Bundle sourceExtras, AbstractOrderData rec, boolean duplicateWithOppositeSide, boolean finishActivity)
	{
		if (rec != null && rec.dataAvailable()) {
			if (finishActivity) {
				activity.finish();
			}

			OrderDataParcelable orderData = OrderDataParcelable.create(rec);
			Bundle extras = new Bundle(sourceExtras);
			Side origOrderSide = Side.get(BaseUtils.notNull(orderData.getAction()));

			if (duplicateWithOppositeSide) {
				Side oppositeSide = origOrderSide.getOppositeSide();
				char newOrderSide;

				// A side with no opposite is logged and replaced by buy, so the copy still opens.
				if (oppositeSide == null) {
					S.err("orderSide=" + origOrderSide + " is invalid to get oppositeSide: order=" + rec);

					newOrderSide =  Side.BUY_SIDE.code();
				} else {
					newOrderSide = oppositeSide.code();
				}

				orderData.action(String.valueOf(newOrderSide));
				extras.putChar("cylerel.act.contractdetails.orderSide", newOrderSide);
			}
			else {
				extras.putChar("cylerel.act.contractdetails.orderSide", origOrderSide.code());
			}

			// The copied extras must not carry the original order's id or OCA group.
			extras.remove("cylerel.act.order.orderId");
			extras.remove("cylerel.act.order.oca_group_id");

			extras.putParcelable("cylerel.activity.order.data.duplicate", orderData);
			// The origin tag tells an opposite-side copy ("moppside") from a plain duplicate
			// ("mduplicate").
			extras.putString("cylerel.act.contractdetails.orderOrigin", duplicateWithOppositeSide ? "moppside" : "mduplicate");

			Intent intent = new Intent(activity, SharedFactory.getClassProvider().getOrderEditActivity());
			intent.putExtras(extras);
			activity.startActivity(intent);
		} else {
			S.err("OrderActionsHelper.placeOrderCopy failed: no activity or order data is missing");
		}
	}

	public ContractSelectedParcelable data() {
		return m_data;
	}
}
