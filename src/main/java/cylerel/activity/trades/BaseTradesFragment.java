/*
 * Shared base for trades list fragments. It opens the trade details screen for a tapped row, adds
 * a tax optimizer action to the page configuration menu when allowed, and sends filter and
 * resubscribe calls to the subscription from getOrCreateSubscription. Whether the menu entry
 * appears depends on taxOptimizerWebAppAllowed, which checks a feature flag and, in conid-exchange
 * search mode, whether the security type is supported. The action builds a web app intent from the
 * searched contract or from a generic query-contract intent, then starts it in read-write mode.
 */
package cylerel.activity.trades;

import amc.datamodel.orders.SymbolFilter;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.fragment.app.Fragment;

import contract.ConidEx;
import contract.ContractDetails;
import contract.ContractInfo;
import contract.SecType;

import control.AbstractRecord;
import control.AllowedFeatures;
import control.Control;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.liveorders.OrdersTradesBaseSubscription;
import cylerel.app.R;
import cylerel.impact.transactionhistory.ImpactTradeDetailsActivity;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.activity.configmenu.PageConfigContext;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.orderstrades.OrdersTradesUtils;

import java.util.ArrayList;
import java.util.List;

import trades.Trade;

public abstract class BaseTradesFragment<T extends OrdersTradesBaseSubscription> extends BaseFragment<T> implements IPageConfigurable {

    public void openTradeDetails(final TradesTableRow tradesTableRow) {
		SecType secType = tradesTableRow.secType();
		final boolean isBond = SecType.isBond( secType );
		Trade trade = tradesTableRow.trade();
		// Impact builds open ImpactTradeDetailsActivity; all other builds open
		// TradeDetailsActivity.
		Class<? extends Activity> classToStart = AllowedFeatures.impactBuild() ? ImpactTradeDetailsActivity.class : TradeDetailsActivity.class;
		Intent intent = new Intent( getActivity(), classToStart );
		// The execId, time and liquidation keys must match the ones BaseTradeDetailsActivity reads
		// in onCreateGuarded.
		intent.putExtra( "cylerel.trade.execId", tradesTableRow.execId() );
		// For bonds, contractDescription2 replaces the row's text for both info and symbol.
		intent.putExtra( "cylerel.trade.info", isBond ? trade.contractDescription2() : tradesTableRow.getInfo());
		intent.putExtra( "cylerel.trade.symbol", isBond ? trade.contractDescription2() : tradesTableRow.getSymbol());
		// The trade is dereferenced without a null check, so the row must hold a trade.
		intent.putExtra( "cylerel.trade.time", trade.tradeTime() );
		intent.putExtra( "cylerel.activity.secType",	secType.toString() );
		intent.putExtra("cylerel.trade.liquidation", tradesTableRow.liquidationTrade());
		startActivity(intent);
	}

	@Override
	public boolean configItemsPresent() {
		// The menu has items when the default reports some or when the tax optimizer entry will be
		// added.
		return IPageConfigurable.super.configItemsPresent() || taxOptimizerWebAppAllowed();
	}

	@Override
	public List<PageConfigContext> configItemsList() {
		List<PageConfigContext> itemsList = new ArrayList<>();
		final boolean allowedTaxOptimizer = taxOptimizerWebAppAllowed();
		// The list is empty unless the tax optimizer is allowed, in which case it holds exactly
		// one ACTION entry.
		if (allowedTaxOptimizer) {
			// Runs later, on menu tap, so it reads the activity and arguments at that moment
			// instead of capturing them now.
			Runnable action = () -> {
				Activity activity = getActivity();
				if (activity != null) {
					Intent startIntent;
					if (isSearchByConIdEx()) {
						BaseBundle extras = getArguments();
						// Conid search needs the arguments for the conid-exchange string; without
						// them the action only logs an error.
						if (extras == null) {
							logger().err(".configItemsList Can't open TAX optimizer webapp due arguments missed");
							return;
						}
						String conIdEx = extras.getString("cylerel.activity.conidExchange");
						int conId = ConidEx.parseConid(conIdEx);
						String symbol;
						String companyName;
						final ContractSelectedParcelable contractSelected = ContractSelectedParcelable.getFromIntent(activity.getIntent());
						// Prefers the contract chosen in the launching intent: the symbol comes
						// from its ContractInfo, and the company name from the record's details
						// when they exist.
						if (contractSelected != null) {
							ContractInfo contractInfo = contractSelected.contractInfo();
							AbstractRecord record = (AbstractRecord) Control.instance().getRecord(contractInfo);
							ContractDetails contractDetails = record.contractDetails();
							symbol = contractInfo.symbol();
							companyName = (contractDetails != null) ? contractDetails.companyName() : null;
						} else {
							AbstractRecord record = Control.instance().getRecord(conIdEx);
							symbol = record.underlying();
							companyName = record.companyName();
						}
						startIntent = SharedFactory.getTaxOptimizerHelper().getStartIntent(activity, conId, symbol, companyName, null, null);
					} else {
						// Outside conid search, the helper's query-contract intent is used and no
						// contract data is passed.
						startIntent = SharedFactory.getTaxOptimizerHelper().getIntentForQueryContract(activity);
					}
					roRwSwitchLogic().startActivityRwMode(startIntent);
				} else {
					logger().err(".configItemsList Can't open TAX optimizer webapp due can't get activity to start");
				}
			};
			PageConfigContext contextItem = new PageConfigContext(L.getString(R.string.CHANGE_TAX_LOTS), PageConfigContext.PageConfigType.ACTION, action, null, "WebTaxOptimizer");
			itemsList.add(contextItem);
		}
		return itemsList;
	}

	private boolean isSearchByConIdEx() {
		return OrdersTradesUtils.isSearchByConIdEx(getArguments());
	}

	private boolean isInSearchByConIdExOrSearchByExactSymbolMode() {
		Fragment ancestor = getParentFragment();
		return OrdersTradesUtils.isSearchBySymbol(getArguments()) ||
				(ancestor != null && OrdersTradesUtils.isSearchBySymbol(ancestor.getArguments())) ||
					OrdersTradesUtils.isSearchByConIdEx(getArguments());
	}

	public boolean taxOptimizerWebAppAllowed() {
		// With the feature flag off, the entry is hidden in every mode.
		if (!Control.instance().allowedFeatures().allowWebTaxOpt()) {
			return false;
		}
		BaseBundle extras = getArguments();
		// Outside conid-exchange search, or when there are no arguments, the entry is allowed
		// whenever the flag is on.
		if (extras != null && isSearchByConIdEx()) {
			List supportedSecTypes = SecType.taxOptimizerSupportedSecTypes();
			SecType secType = SecType.get(extras.getString("cylerel.activity.secType"));
			// An UNKNOWN secType in the arguments falls back to the secType of the record found
			// for the conid-exchange. For example, arguments giving UNKNOWN for a record of a
			// supported type still allow the entry.
			if (secType == SecType.UNKNOWN) {
				String conIdEx = extras.getString("cylerel.activity.conidExchange");
				AbstractRecord recordById = Control.instance()
						.recordManager()
						.getRecord(new ConidEx(conIdEx), null, null);
				secType = SecType.get(recordById.secType());
				return supportedSecTypes.contains(secType);
			}
			return supportedSecTypes.contains(secType);
		}
		return true;
	}

	public abstract void resetFilter();
	public abstract void filterChanged();

	public SymbolFilter filter() {
        // The filter getter and setter and resubscribe all act on the subscription returned by
        // getOrCreateSubscription.
        return getOrCreateSubscription().filter();
    }

	public boolean filter(SymbolFilter aFilter, boolean force) {
        return getOrCreateSubscription().setFilter(aFilter, force);
	}

	public void resubscribe() {
		getOrCreateSubscription().resubscribe();
	}

	public abstract void onEnterParameterizedQueryContractSearch();
	public abstract void onExitFromParameterizedQueryContractSearch();
}
