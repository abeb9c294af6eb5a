package cylerel.shared.activity.orders;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import control.Record;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

import messages.InvalidDataException;

import orders.CreateOrderRequest;
import orders.OrderRulesResponse;
import orders.preview.OrderPreviewMessage;

/**
 * Order-entry contract built on IBaseEditProvider. Its default methods let implementations skip
 * OCA, conditions, ibalgo and result-launcher support.
 */
public interface IBaseOrderEditProvider extends IBaseEditProvider
{
	/**
	 * Creates new instance of {@link CreateOrderRequest} based on data entered on screen.
	 *
	 * @param forAttachedOrder if true the request is built for an attached order
	 * @param changesEnabled if true attached orders are allowed to be edited
	 * @throws InvalidDataException if entered data is missing or invalid
	 */
	CreateOrderRequest createOrderRequest(boolean forAttachedOrder, boolean changesEnabled) throws InvalidDataException;

	/**
	 * OrderRules for orderType/Side.
	 *
	 * @param orderRulesResponse received order rules.
	 * @param side order side for which rules are being processed.
	 */
	void processOrderRules(OrderRulesResponse orderRulesResponse, final char side);
	
	void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse previewResponse);

	/**
	 * Callback for when order submit was successful.
	 * @param activity current activity.
	 * @param id order id.
	 * @param ocaGroup the order's OCA group id.
	 */
	void onOrderSubmitted(Activity activity, Long id, String ocaGroup);

	/** Processes ibalgo configuration; does nothing by default. */
	default void processIbalgoConfig() {}

	/** Processes ibalgo parameters; does nothing by default. */
	default void processIbalgoParameters() {}

	/**
	 * Defaults to an empty string, never null.
	 */
	default String localOrderId() {return ""; }

	default void showAccountNotSelectedDialog(){}

	/** Invoked when the OCA group was changed into something different */
	default void onOcaGroupChanged(){}

	default void setMessageState(String msg){};

	/**
	 * null means no previous contract data is available.
	 */
	default ContractSelectedParcelable previousContractData(){return null;}

	default void showOrderConditionsRemoveDialog(){}

	default void showOcaRemoveDialog(){}

	/** True if the order is an OCA secondary order. */
	default boolean isOCASecondaryOrder() {return false;}

	/** Is order editor in OCA secondary order edit mode? */
	default boolean isInOcaSecondaryOrderEditMode() {return false;}

	/**
	 * Defaults to null. The FractionalSizeUtils price helpers return Double.MAX_VALUE for a null
	 * record.
	 */
	default Record getRecordOrSnapshot(){return null;}

	/**
	 * Defaults to null, so callers must check for null before launching anything.
	 */
	default ActivityResultLauncher registerForActivityResult(ActivityResultCallback<ActivityResult> resultCallback){return null;}
}
