/*
 * Combines the view access of IActivityAndContentViewProvider with the order-building contract of
 * IBaseOrderEditProvider. It adds what an order entry screen exposes to its helpers: quantity,
 * account and side state, record and snapshot listenables, order rules, buying power, order
 * preview and cost report handling, overnight trading, and various dialogs. Most methods are
 * abstract. The underlying record listenable and the ibalgo accessors default to null or to doing
 * nothing, so implementers without those features need not override them.
 */
package cylerel.shared.activity.orders;

import account.Account;
import account.AccountAnnotateData;

import control.Record;

import cqe.CqeServiceResponse;

import cylerel.shared.md.IRecordListenable;

import java.util.Collection;

import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.preview.OrderPreviewCostsFlagsHolder;
import orders.preview.OrderPreviewMessage;

public interface IOrderEditProvider extends IActivityAndContentViewProvider, IBaseOrderEditProvider
{
	void onQuantityChanged(Double quantity);

	void checkButtons();

	void clearFailedOrderState();
	boolean isOrderProcessState();

	/** @return null if no account selected; otherwise valid Account object */
	Account selectedAccount();
	/**
	 * Updates activity UI to reflect account change.
	 * @param account valid account
	 */
	@Override
	void notifyAccountChanged(Account account);
	boolean isCloseSide();

	String orderOrigin();

	/**
	 * Each setter and getter pair shares one name, sharesAdShown or cashQuantityAdShown, and the
	 * two differ only in the boolean parameter.
	 */
	void sharesAdShown(boolean set);
	void cashQuantityAdShown(boolean set);
	boolean sharesAdShown();
	boolean cashQuantityAdShown();

	Record getRecord();

	IRecordListenable getRecordLisenable();
	/**
	 * Defaults to null, so callers must allow for having no underlying record.
	 */
	default IRecordListenable getUnderlyingRecordListenable() {
		return null;
	}

	IRecordListenable getSnapshotListenable();
	void openTradingSettingsOnDecisionMakerPage();
	void showManualOrderTimeWarningDialog(Account account);

	char side();
	boolean isBag();
	void onAccountsListChanged();

	void updateMarketValueForAccount(String marketValue);
	void updatePositionForAccount(String position);

	void requestSecondaryRules(OrderRulesType rulesType);

	boolean isClosePosition();
	OrderRulesResponse orderRules();

	String buyingPowerAvailableFunds();
	void updateFractionsAd();

	// handling of Cost Report option for orderPreview message.
	BaseOrderEditFragment.EUCostsDownloadManagerMediator downloadMediator();
	OrderPreviewCostsFlagsHolder costsReportStatsHolder();
	void requestOrderPreviewWithIbkrEuCostReport();

	void requestClarification();
	void requestOrderPreview();

	boolean hasChildOrders();
	boolean isDataDelayed();
	boolean isOvernight();
	void switchOvernightTrading(boolean checked);

	void setPricePanelVisibility(boolean show);

	void invokeMidPriceHelpDialog();

	void showPresetInfo();

	void showHSBCOrderDisclaimer(final CqeServiceResponse response);

	void scrollToBottom();

	void setBuyingPowerAvailableFunds(OrderAccountRelatedData accountsObj);

	boolean allowOvernightTradingSwitch();

	void setFundsOnHold(String fundsInOrders, AccountAnnotateData data);

	void showMidPriceHelpDialog();

	void syncPageConfigMenu();
	void updateAttachedOrdersOnStatusArrived();

	void showFracSharesHelp();

	void updateSnapshotButton();

	void resetSliders();

	void collapseOrderPreview();
	void resetOrderPreviewData();
	boolean isOcaValidationPreviewRequestInProcess();

	void openTradingSettingsActivity(boolean decMaker);

	void onOCAValidationPreviewResult(OrderPreviewMessage.OrderPreviewMessageResponse previewResponse);

	/**
	 * Default is a no-op; with ibalgoList and ibalgoStrategy returning null, an implementer
	 * without algo support inherits empty behaviour.
	 */
	default void requestIbalgoParameters(Record recordOrSnapshot, String orderType) {}

	default Collection ibalgoList() {
		return null;
	}

	default String ibalgoStrategy(){
		return null;
	}
}
