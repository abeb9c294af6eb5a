/*
 * Drives the order-conditions row of an order entry or order preview screen: it decides whether
 * the row is shown, renders the stored conditions JSON as numbered and grouped description rows,
 * and opens a separate conditions screen whose returned JSON comes back through updateConditions.
 * The stored value is a JSON string that is parsed into OrderConditionsMessage whenever it is
 * needed. Order rules, taken from orderDataHolder or, without one, from the last
 * updateFromOrderRules call, supply the AvailableConditionList that a condition must match to be
 * described. Rendering can start asynchronous work: record subscriptions for missing symbols,
 * per-contract order rules requests and a base currency lookup. Each of these replies re-runs
 * populateConditions on the UI thread, while destroy and removeConditions release the record
 * subscriptions.
 */
package cylerel.shared.activity.orders

import account.Account
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.content.res.AppCompatResources
import com.connection.util.BaseUtils
import contract.SecType
import control.Control
import control.IRecordListener
import control.OrderEntryTelemetryManager
import control.Record
import fxconversion.AvailableCurrenciesDataManager
import cylerel.activity.orders.orderconditions.AvailableConditionList
import cylerel.activity.orders.orderconditions.OrderCondition
import cylerel.activity.orders.orderconditions.OrderConditionType
import cylerel.activity.orders.orderconditions.OrderConditionsFragmentParams
import cylerel.activity.orders.orderconditions.OrderConditionsMessage
import cylerel.activity.orders.orderconditions.PriceTriggerMethod
import cylerel.activity.orders.orderconditions.RecordConditionCellMarketDataManger
import cylerel.shared.R
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.OrderEntryIntro
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.BaseUIUtil
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import java.util.TimeZone
import mktdata.FlagsHolder
import mktdata.MktDataField
import orders.AbstractOrderData
import orders.IOrderRulesProcessor
import orders.OrderRulesResponse
import orders.OrderRulesType
import orders.OrderType
import orders.TimeInForceToken
import utils.NamedLogger
import utils.NumberUtils
import utils.S
import utils.SharedUtils
import utils.joinWithCommasPlusAnd
import utils.parseFromJson

/**
 * orderDataHolder may be null. In that case visibility depends only on the available conditions
 * and the display mode, and the rules used for rendering are the ones stored by
 * updateFromOrderRules.
 */
class OrderConditionsController(
    override val row: View,
    val orderEditProvider: IBaseOrderEditProvider,
    val orderDataHolder: BaseOrderEntryDataHolder?,
    val displayMode: DisplayMode
) : SimpleController(row, orderEditProvider.activity ) {

    /**
     * Used only when the localized java.time formatting of a DATE_TIME condition throws. Its time
     * zone is overwritten before each use, so this one instance carries the zone of the most
     * recent call.
     */
    val fallbackDateFormat = SimpleDateFormat("MMM dd, yyyy, h:mm a zz", Locale.getDefault())
    private val logger = NamedLogger("OrderConditionsController")
    /**
     * Shown or hidden by conditionsExpanded, always opposite to expandConditionsButton.
     */
    private val conditionsContainer = row.findViewById<View>(R.id.order_conditions_panel)
    private val expandConditionsButton = row.findViewById<View>(R.id.expandConditionsButton)

    private val addButton = row.findViewById<View>(R.id.add_button)
    private val editButton = row.findViewById<View>(R.id.edit_button)
    private val cancelButton = row.findViewById<View>(R.id.cancel_button)
    /**
     * listContainer is emptied and refilled on every populateConditions pass. detailsListContainer
     * is only made visible or gone, depending on whether any conditions exist.
     */
    private val listContainer = row.findViewById<ViewGroup>(R.id.conditions_list_panel)
    private val detailsListContainer = row.findViewById<ViewGroup>(R.id.conditions_list_container)
    private val conditionAction = row.findViewById<TextView>(R.id.condition_action)
    private val allowExtendedHours = row.findViewById<TextView>(R.id.conditions_allow_extended_hours)
    /**
     * Both "new" badges are shown or hidden together in checkVisibility.
     */
    private val newBadges = listOf(row.findViewById<View>(R.id.new_label), row.findViewById<View>(R.id.expander_new_label))

    /**
     * Stays non-null after the first base currency request, so repeated DAILY_PNL rendering never
     * issues a second request, even after a failed one.
     */
    private var availCurrencyListener: AvailableCurrenciesDataManager.AvailableCurrencyCallback? = null

    /**
     * Rules stored by updateFromOrderRules. They are read back in place of
     * orderDataHolder.lastOrderRules() only when orderDataHolder is null.
     */
    private var orderRules: OrderRulesResponse? = null
    /**
     * ORDER_ENTRY gets larger text and margins, the header separator, padding and the entry list
     * background. ORDER_PREVIEW gets small text and 4dp margins, and without a data holder it
     * shows the row only when conditions exist.
     */
    enum class DisplayMode {
        ORDER_ENTRY,
        ORDER_PREVIEW,
    }
    /**
     * Records subscribed because their long symbol was still empty. A record is removed once its
     * symbol is available, and all of them are released in unsubscribeIfneeded.
     */
    private val records = mutableSetOf<Record>()
    private val recordListener = object : IRecordListener {
        // Subscribes to the directed exchange field plus the fields the condition cells need for a
        // symbol, so the long symbol can be filled in.
        override fun flags(): FlagsHolder {
            return FlagsHolder(MktDataField.DIRECTED_EXCHANGE, *RecordConditionCellMarketDataManger.FLAGS_FOR_SYMBOL)
        }

        // Any update re-renders the whole list. The re-render calls
        // getOrRequestLongSymbolForRecord again, which drops the subscription once the symbol is
        // known.
        override fun onRecordChanged(record: Record) {
            BaseTwsPlatform.invokeInUIThread {
                populateConditions()
            }
        }
    }

    /**
     *   Order rules request state per conidEx, used to show condition prices
     *   with the price rule of the condition's contract.
     */
    private val conIdExToOrderRulesRequestStateMap = mutableMapOf<String, IOrderRulesRequestState?>()

    /**
     *   Re-populates the conditions once no order rules request is still ongoing.
     */
    private fun tryRefreshWithFinishedOrderRulesForConditions() {
        // Each conidEx goes from absent to Queued (LAST_PRICE rendering), then to Ongoing (request
        // sent after rendering), then to Finished or Failed. Waiting until nothing is Ongoing
        // gives a single re-render after a batch of replies instead of one per reply.
        val requestPending = conIdExToOrderRulesRequestStateMap.values.any {
            it is OrderRulesOngoingRequest
        }

        if (requestPending) {
            return
        }

        populateConditions()
    }

    /**
     * Registered at construction and handles only results whose code is ORDER_CONDITIONS. A result
     * without the JSON extra passes null on to updateConditions, which clears the conditions.
     * changedByUser runs before updateConditions, so whatever it records is in place when the list
     * is rebuilt.
     */
    val resultLauncher  = orderEditProvider.registerForActivityResult(
        ActivityResultCallback<ActivityResult> { result ->
            if (result.resultCode == ActivityRequestCodes.ORDER_CONDITIONS) {
                val jsonConditions = result.data?.extras?.getString(
                    "cylerel.act.order.orderData.conditions.json"
                )
                logger.log("result:: $jsonConditions")
                BaseTwsPlatform.invokeInUIThread {
                    if (result.data?.extras?.getBoolean("cylerel.act.order.orderData.conditions.wasModified") == true) {
                        changedByUser(true)
                    }
                    updateConditions(jsonConditions)
                }
            }
        }
    )

    init {
        // The row starts hidden. checkOrderConditionsVisibility shows it later, once order rules
        // are known.
        row.visibility = View.GONE

        addButton?.setOnClickListener {
            startOrderConditionsScreen()
        }

        editButton?.setOnClickListener {
            startOrderConditionsScreen()
        }

        cancelButton?.setOnClickListener {
            orderEditProvider.showOrderConditionsRemoveDialog()
        }

        // Tapping the row label or the hidden focus target opens the screen only through
        // startEditScreen, which requires the edit button to be visible.
        val rowLabel = row.findViewById<View>(R.id.RowLabel)

        rowLabel?.setOnClickListener {
            startEditScreen()
        }

        val hiddenFocusRequester = row.findViewById<View>(R.id.hidden_focus_requester);

        hiddenFocusRequester?.setOnClickListener {
            startEditScreen()
        }

        // The separator above the header exists only in order entry mode.
        BaseUIUtil.visibleOrGone(
            row.findViewById(R.id.conditions_header_separator),
            displayMode == DisplayMode.ORDER_ENTRY
        )
        // Example: in ORDER_ENTRY the action label uses the large text size with nav_m above and
        // component_gap_x2 below. In preview it uses the small size with 4dp on both sides.
        conditionAction.paint.textSize = L.getDimensionPixels(
            if (displayMode == DisplayMode.ORDER_ENTRY)
                R.dimen.general_large_text_size
            else
                R.dimen.general_small_text_size
        ).toFloat()
        val params = (conditionAction.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(
                0,
                if (displayMode == DisplayMode.ORDER_ENTRY) L.getDimensionPixels(R.dimen.nav_m) else BaseUIUtil.convertDpToPx(4),
                0,
                if (displayMode == DisplayMode.ORDER_ENTRY) L.getDimensionPixels(R.dimen.component_gap_x2) else BaseUIUtil.convertDpToPx(4)
            )
        }
        conditionAction.layoutParams = params

        allowExtendedHours.paint.textSize = L.getDimensionPixels(
            if (displayMode == DisplayMode.ORDER_ENTRY)
                R.dimen.general_medium_text_size
            else
                R.dimen.general_small_text_size
        ).toFloat()
        // The extended-hours line gets 11dp above and nav_l below in order entry, and 4dp above
        // with no bottom margin in preview.
        val allowExtendedHoursParams = (allowExtendedHours.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(
                0,
                if (displayMode == DisplayMode.ORDER_ENTRY) BaseUIUtil.convertDpToPx(11) else BaseUIUtil.convertDpToPx(4),
                0,
                if (displayMode == DisplayMode.ORDER_ENTRY) L.getDimensionPixels(R.dimen.nav_l) else 0
            )
        }
        allowExtendedHours.layoutParams = allowExtendedHoursParams

        // The expander opens the conditions screen directly instead of only expanding the panel.
        expandConditionsButton?.setOnClickListener {
            startOrderConditionsScreen()
        }
    }

    /**
     * A non-editable order is always valid. An empty or unparseable value is left to the
     * superclass. Otherwise the order type must allow conditions and also the matching mode.
     * Example: cancel-mode conditions on a type that allows conditions but not conditional cancel
     * are invalid. Without a data holder the order type is null, so any non-empty condition list
     * is invalid.
     */
    override fun isValidValue(currentValue: String?): Boolean {
        if (orderDataHolder != null && !orderDataHolder.isEditable) {
            return true
        }
        val orderType: OrderType? = orderDataHolder?.orderType()
        val conditions: OrderConditionsMessage? =
            currentValue?.parseFromJson(OrderConditionsMessage::class.java)
        return if (conditions == null || conditions.orderConditions.conditionList.isEmpty()) {
            super.isValidValue(currentValue)
        } else if (orderType == null || !orderType.allowConditions()) {
                false
            } else if (conditions.orderConditions.isCancelOrder) {
               orderType.allowConditionsCancel()
           } else {
                orderType.allowConditionsSubmit()
           }
    }

    /**
     * Counts as expanded only when the panel exists and is VISIBLE.
     */
    fun conditionsExpanded(): Boolean = conditionsContainer?.visibility == View.VISIBLE

    /**
     * Expanding hides the expand button and shows the panel. Collapsing does the reverse.
     */
    fun conditionsExpanded(expand: Boolean) {
        BaseUIUtil.visibleOrGone(expandConditionsButton, !expand)
        BaseUIUtil.visibleOrGone(conditionsContainer, expand)
    }

    override fun useOePadding(): Boolean  = displayMode == DisplayMode.ORDER_ENTRY

    private fun startEditScreen() {
        if (editButton?.visibility == View.VISIBLE) {
            startOrderConditionsScreen()
        }
    }

    /**
     * Returns null when the condition type is missing from the available conditions. The caller
     * then skips the row and does not advance its number. INSTRUMENTS_TRADED returns a full
     * sentence. Every other type returns "contextual argument, operator, value".
     */
    private fun buildDescription(condition: OrderCondition, availableConditions: AvailableConditionList?): String? {
        val availableConditionType = condition.conditionType

        val availableCondition =  availableConditions?.availableConditions?.find {
            it.conditionKey == availableConditionType
        } ?: run {
            logger.err("No order rules descriptor for $availableConditionType")
            return null
        }

        val conditionParam = condition.param
        val conditionListDescriptor = OrderConditionType.getByKey(availableConditionType)
        // Example: symbol X with a sec type and exchange "ANY" or null gives "X" plus the plural
        // sec type name, placed in the any-exchange sentence. Any other exchange is inserted as
        // the second format argument.
        if (conditionListDescriptor == OrderConditionType.INSTRUMENTS_TRADED) {
            var line = conditionParam.tradeSymbol
            conditionParam.tradeSecType?.also {
                line += " " + SecType.get(it).pluralDisplayName()
            }
            return if (BaseUtils.isNull(conditionParam.tradeExchange) || BaseUtils.equals("ANY", conditionParam.tradeExchange)) {
                L.getString(R.string.CONTRACT_IS_TRADED_ON_ANY_EXCHANGE_V2).format(line)
            } else {
                L.getString(R.string.CONTRACT_IS_TRADED_ON_EXCHANGE_V2).format(line, conditionParam.tradeExchange)
            }
        }

        // The value part is chosen per type. Number-and-unit values are forced into left-to-right
        // direction so they read correctly in RTL locales.
        val valueString: String = when(conditionListDescriptor) {
            OrderConditionType.CHANGE_PERCENT -> {
                BaseUIUtil.forceLTRTextDirection(
                    NumberUtils.toDisplayStringAvoidExponential(conditionParam.changePercent)?.let {
                        "$it${OrderConditionType.CHANGE_PERCENT.inputCellUnitString()}"
                    }
                ).toString()
            }
            OrderConditionType.LAST_PRICE -> {
                val toConidEx = conditionParam.conidEx
                val valuePrice = conditionParam.price
                // The price follows the contract's own price rule once its rules have arrived. A
                // failed request falls back to the raw number, and any other state gives an empty
                // price. An untracked conidEx is queued here, so the first render shows only the
                // currency.
                val priceString = if (toConidEx == null || valuePrice == null) ""
                else {
                    val requestState = conIdExToOrderRulesRequestStateMap[toConidEx]
                    if (requestState is OrderRulesFinishedRequest) {
                        requestState.orderRulesResponse.priceRule.getPrice(valuePrice).toString()
                    } else if (requestState is OrderRulesFailedRequest) {
                        NumberUtils.toDisplayStringAvoidExponential(valuePrice) ?: ""
                    } else {
                        if (requestState == null) {
                            conIdExToOrderRulesRequestStateMap[toConidEx] = OrderRulesQueuedRequest()
                        }
                        ""
                    }
                }
                // The currency is appended only when the condition contract's record reports one.
                val currency = Control.instance().getRecord(conditionParam.conidEx).currency()
                val priceWithCurrency: String = if (currency != null) {
                    "$priceString $currency"
                } else {
                    priceString
                }
                BaseUIUtil.forceLTRTextDirection(priceWithCurrency).toString()
            }
            OrderConditionType.VOLUME -> {
                conditionParam?.volume?.toString() ?: ""
            }
            // The base currency is appended when known. Otherwise a one-time request is made and
            // its completion re-renders the list.
            OrderConditionType.DAILY_PNL -> {
                var profitAndLossString = conditionParam.dailyPnl?.toString()
                val baseCurrency = AvailableCurrenciesDataManager.baseCurrency()
                if (baseCurrency != null) {
                    profitAndLossString = profitAndLossString?.let { "$it $baseCurrency" }
                } else {
                    requestForBaseCurrencyIfNeeded()
                }
                BaseUIUtil.forceLTRTextDirection(profitAndLossString).toString()
            }
            OrderConditionType.DATE_TIME -> {
                // The time zone comes from the exchange of the order's own record or snapshot, not
                // from the condition's contract. Without one, the device default zone is used. An
                // unknown zone ID makes TimeZone.getTimeZone return GMT.
                conditionParam?.utcEpochMillis?.let { timestamp ->
                    val exchangeTimezone = orderEditProvider.getRecordOrSnapshot().exchangeTimezone()
                    val timeZone = TimeZone.getTimeZone(exchangeTimezone ?: TimeZone.getDefault().id)
                    BaseUIUtil.forceLTRTextDirection(
                        try {
                            Instant.ofEpochMilli(timestamp)
                                .atZone(timeZone.toZoneId())
                                .toLocalDateTime()
                                .format(
                                    DateTimeFormatter
                                        .ofLocalizedDateTime(FormatStyle.LONG)
                                        .withLocale(Locale.getDefault())
                                )
                        } catch (e: Exception) {
                            fallbackDateFormat.apply {
                                this.timeZone = timeZone
                            }.format(timestamp)
                        }
                    ).toString()
                } ?: ""
            }
            // The margin cushion value is used as stored, without NumberUtils formatting, and
            // followed by the type's unit string.
            OrderConditionType.MARGIN_CUSHION -> {
                BaseUIUtil.forceLTRTextDirection(
                    conditionParam.marginCushionPercent?.let {
                        "$it${OrderConditionType.MARGIN_CUSHION.inputCellUnitString()}"
                    }
                ).toString()
            }
            OrderConditionType.FEE_RATE -> {
                BaseUIUtil.forceLTRTextDirection(
                    NumberUtils.toDisplayStringAvoidExponential(conditionParam.feeRatePercent)
                        ?.let {
                            "$it${OrderConditionType.FEE_RATE.inputCellUnitString()}"
                        }
                ).toString()
            }
            // Example: 5000 shortable shares renders as "5000" followed by the localized SHARES
            // word. A null count gives an empty value.
            OrderConditionType.SHORTABLE_SHARES -> {
                conditionParam?.shortableShares?.toString()?.let {
                    "$it ${L.getString(R.string.SHARES)}"
                } ?: ""
            }
            else -> ""
        }


        // The type's cell header is appended after the symbol for the contract-based types, or
        // used alone for the account-wide types.
        val conditionListDescriptorString = conditionListDescriptor.conditionCellItemHeader()

        // Contract-based types produce an empty argument until the long symbol is known, because
        // getOrRequestLongSymbolForRecord subscribes and returns null. LAST_PRICE adds the trigger
        // method's display name instead of the header.
        val contextualArgument: String = when(conditionListDescriptor) {
            OrderConditionType.LAST_PRICE -> {
                getOrRequestLongSymbolForRecord(conditionParam.conidEx)?.let {
                    "$it ${PriceTriggerMethod.getById(conditionParam.triggerMethodId).displayName}"
                } ?: ""
            }
            OrderConditionType.CHANGE_PERCENT -> {
                getOrRequestLongSymbolForRecord(conditionParam.conidEx)?.let { "$it $conditionListDescriptorString" } ?: ""
            }
            OrderConditionType.DAILY_PNL-> {
                conditionListDescriptorString
            }
            OrderConditionType.DATE_TIME -> {
              conditionListDescriptorString
            }
            OrderConditionType.MARGIN_CUSHION -> {
                conditionListDescriptorString
            }
            OrderConditionType.FEE_RATE -> {
                getOrRequestLongSymbolForRecord(conditionParam.conidEx)?.let { "$it $conditionListDescriptorString" } ?: ""
            }
            OrderConditionType.VOLUME -> {
                getOrRequestLongSymbolForRecord(conditionParam.conidEx)?.let { "$it $conditionListDescriptorString" } ?: ""
            }
            OrderConditionType.SHORTABLE_SHARES -> {
                getOrRequestLongSymbolForRecord(conditionParam.conidEx)?.let { "$it $conditionListDescriptorString" } ?: ""
            }
            else -> ""
        }

       // Example: argument "X header", operator ">=" and value "150 USD" give "X header ≥ 150
       // USD". When the argument is empty, the result starts with a space.
       return "$contextualArgument ${valueOperator(conditionParam.valueOp)} $valueString"
    }

    /**
     * Only the first call registers a callback. Its success re-renders the list on the UI thread,
     * while failure is only logged.
     */
    private fun requestForBaseCurrencyIfNeeded() {
        if (availCurrencyListener == null) {
            availCurrencyListener = object : AvailableCurrenciesDataManager.AvailableCurrencyCallback {
                override fun done(result: List<*>?) {
                    BaseTwsPlatform.invokeInUIThread {
                        populateConditions()
                    }
                }

                override fun fail(error: String?) {
                    logger.err("AvailableCurrencyCallback failed: $error")
                }
            }
            AvailableCurrenciesDataManager.getOrRequestAvailableCurrenciesForBaseCurrency(availCurrencyListener!!)
        }
    }
    /**
     * The intro is closed and its badge hidden before any check, so this happens even when no
     * screen opens. The holder's lastOrderRules must be non-null here, or the !! throws. A null
     * account or a null activity silently opens nothing.
     */
    private fun startOrderConditionsScreen() {
        OrderEntryIntro.CONDITIONAL_ORDERS.apply {
            close()
            hideNewBadge()
        }
        if (orderDataHolder == null) {
            logger.err("orderDataHolder was null inside OrderConditionsController#startOrderConditionsScreen()")
            return
        }
        // The extended-hours option is offered only when the time in force is not DAY. A missing
        // TIF is sent as the INVALID token's display name.
        val isNotDayOrder = !BaseUtils.equals(orderDataHolder.tifCode, TimeInForceToken.DAY)

        val tifToken = orderDataHolder.tifCode?.displayName() ?: TimeInForceToken.INVALID.displayName()
        val orderRulesResponse = orderDataHolder.lastOrderRules()
        val orderRulesJsonPayload = orderRulesResponse?.jsonPayload()!!
        // The placeholder SELECT account shows the account-not-selected dialog instead of opening
        // the screen.
        if (orderDataHolder.account() == Account.SELECT) {
            orderEditProvider.showAccountNotSelectedDialog()
        } else {
            val accountId = orderDataHolder.account()?.accountOrAllocId() ?: return
            orderEditProvider.activity?.also { activity ->
                SharedFactory.startOrderConditionsScreen(activity,
                    resultLauncher,
                    OrderConditionsFragmentParams(
                        jsonConditionsPayload = getValue(),
                        orderRulesPayload = orderRulesJsonPayload,
                        forCancelAlgoStatus = orderDataHolder.orderType()?.allowConditionsCancel() ?: false,
                        allowExtHoursStatus = isNotDayOrder,
                        tif = tifToken,
                        false,
                        isEditMode = !orderDataHolder.isNewOrder,
                        accountId = accountId,
                        currentOrderConId = orderEditProvider.getRecordOrSnapshot().conidExch(),
                        supportedOrderTypeDisplayNames = getSupportedOrderTypeDisplayNames(true)
                    )
                )
            }
        }
    }

    /**
     * Badges follow the intro's badge state. Visibility and the list are then recomputed from the
     * holder's latest rules.
     */
    override fun checkVisibility() {
        newBadges.forEach {
            BaseUIUtil.visibleOrGone(it, OrderEntryIntro.CONDITIONAL_ORDERS.badgeCanBeShown())
        }
        updateFromOrderRules(orderDataHolder?.lastOrderRules())
    }

    /**
     * The stored value is the conditions JSON string, or null when there are none.
     */
    override fun getValue(): String? = currentValue() as String?

    fun updateFromOrderRules(orderRules: OrderRulesResponse?) {
        // The rules are stored first, because populateConditions reads this field when there is no
        // data holder.
        this.orderRules = orderRules
        checkOrderConditionsVisibility(orderRules)
        populateConditions()
    }

    /**
     * Shows or hides the whole row. It also tells the holder whether condition intros apply, and
     * these also count as applying when only the simplified view hides the row.
     */
    private fun checkOrderConditionsVisibility(orderRules: OrderRulesResponse?) {
        val orderConditions = orderRules?.jsonPayload()?.parseFromJson(AvailableConditionList::class.java)
        // True when the value is null or blank, or when it parses to an empty condition list.
        val emptyJson = if (BaseUtils.isNull(getValue())) true
        else {
            getValue()?.parseFromJson(OrderConditionsMessage::class.java)?.orderConditions?.conditionList?.isEmpty() == true
        }
        // Set when the row is hidden only because of the simplified order entry view
        var hiddenBySimplifiedView = false
        // Without a holder the row needs available conditions from the rules. Preview mode also
        // needs a stored condition list.
        val show = if (orderDataHolder == null) {
            val hasAvailableConditions = !S.isNull(orderConditions?.availableConditions)
            if (displayMode == DisplayMode.ORDER_PREVIEW) {
                hasAvailableConditions && !S.isNull(getValue()?.parseFromJson(OrderConditionsMessage::class.java)?.orderConditions?.conditionList)
            } else {
                hasAvailableConditions
            }
        } else {
            // Example: a pending (not new) order without conditions is hidden even if its type
            // allows conditions. A new order in simplified view is hidden but is still flagged for
            // intros.
            val orderType = orderDataHolder.orderType()
            if (orderType != null && (orderType.allowConditions() || !emptyJson) && orderConditions != null && !S.isNull(orderConditions.availableConditions)) {
                if (orderDataHolder.isNewOrder || !emptyJson) {
                    if (orderDataHolder.isSimplifiedOrderEntryView) {
                        logger.log("Hide Conditions Row: OE mode \"${if (orderDataHolder.isSimplifiedOrderEntryView) "simple" else "complex"}\"", true)
                        hiddenBySimplifiedView = true
                        false
                    } else {
                        true
                    }
                } else {
                    if (logger.extLogEnabled()) logger.log("Hide Conditions Row: pending order and conditions are missing")
                    false
                }
            } else {
                logger.log("Hide Conditions Row: $orderType, supporting state: ${orderConditions?.availableConditions ?: "Conditions aren't supported"}", true)
                false
            }
        }

        BaseUIUtil.visibleOrGone(row, show)
        orderDataHolder?.updateConditionIntros(show || hiddenBySimplifiedView)
    }

    /**
     * Order type and side changes count as user changes for this row. Any other source follows the
     * superclass.
     */
    override fun changedByUser(from: OrderRulesType?): Boolean =
        when(from) {
            OrderRulesType.ORDER_TYPE_CHANGE, OrderRulesType.SIDE_CHANGE  -> {
                true
            }
            else -> {
                super.changedByUser(from)
            }
        }


    /**
     * Visibility is refreshed before the order's JSON is loaded as the condition value. A null
     * data value clears the conditions.
     */
    override fun update(data: Any?) {
        data.let {
           val message = data as AbstractOrderData?
           val orderJson = message?.orderJson()
           checkVisibility()
           updateConditions(orderJson?.toString())
        }
    }

    /**
     * Telemetry always receives the incoming JSON. Storing, the change callback, visibility and
     * rendering run only when the value actually differs. For new orders the panel is expanded
     * exactly when conditions exist, even if the value did not change.
     */
    fun updateConditions(conditions: String?) {
        OrderEntryTelemetryManager.setConditionListJsonString(conditions)
        if (!BaseUtils.equals(conditions, getValue())) {
            val oldValue = getValue()
            setValue(conditions)
            callback().onValueChanged(oldValue, getValue())
            checkOrderConditionsVisibility(if (orderDataHolder != null) orderDataHolder.lastOrderRules() else orderRules)
            populateConditions()
        }
        orderDataHolder?.also {
            if (it.isNewOrder) {
                conditionsExpanded(
                    (getValue()?.parseFromJson(OrderConditionsMessage::class.java)?.orderConditions?.conditionList.isNullOrEmpty().not())
                )
            }
        }
    }

    /**
     * Uses the holder's latest rules, or the stored rules when there is no holder, and then
     * refreshes the row label's invalid decoration.
     */
    private fun populateConditions() {
        populateConditions(if (orderDataHolder != null) orderDataHolder.lastOrderRules() else orderRules)
        applyRowLabelInvalidDecoration()
    }

    /**
     * The list is cleared before the visibility check, so a hidden row, a null value or an
     * unparseable value leaves it empty. Button visibility is updated in every case.
     */
    private fun populateConditions(orderRules: OrderRulesResponse?) {
        listContainer?.removeAllViews()
        val message: OrderConditionsMessage? = getValue()?.parseFromJson(OrderConditionsMessage::class.java)
        showHideControls(message)
        if (row.visibility == View.GONE) {
            return
        }

        when {
            message != null -> {
                createListForOrderEntry(message, orderRules)
            }
        }
    }

    /**
     * Builds the list. Each "and" condition joins the current box. An "or" or null condition opens
     * a new box only when the next condition is "and". Otherwise it is deferred and drawn after
     * all groups, starting one final box of its own. Example: A, and B, or C, or D, and E renders
     * as [A, and B] [D, and E] [C].
     */
    private fun createListForOrderEntry(message: OrderConditionsMessage, orderRules: OrderRulesResponse?) {
        conditionAction.setText(if (message.orderConditions.isCancelOrder) R.string.CANCEL_IF_WITH_DOTS else R.string.SUBMIT_IF_WITH_DOTS)
        val highlightYesOrNo =
            L.getString(if (message.orderConditions.allowOutsideTradingHours) R.string.YES else R.string.NO)
        val allowExtendedHoursString =
            L.getString(R.string.CHECK_CONDITIONS_DURING_EXTENDED_HOURS_WITH_PARAM)
                .format(highlightYesOrNo)
        // The colour spans assume the formatted text ends with the YES or NO word. The text before
        // it gets the tertiary colour and the word itself the primary colour.
        allowExtendedHours.text = SpannableStringBuilder(allowExtendedHoursString).apply {
            this.setSpan(ForegroundColorSpan(BaseUIUtil.getColorFromTheme(listContainer.context, R.attr.fg_tertiary)), 0, allowExtendedHoursString.length - highlightYesOrNo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.setSpan(ForegroundColorSpan(BaseUIUtil.getColorFromTheme(listContainer.context, R.attr.fg_primary)), allowExtendedHoursString.length - highlightYesOrNo.length, allowExtendedHoursString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val inflater = LayoutInflater.from(listContainer.context)
        var conditionsContainer: ViewGroup? = null
        // The running row number and the current box are carried through every
        // addConditionToListContainer call and updated from its returned pair.
        var i = 1
        val availableConditions: AvailableConditionList? = orderRules?.jsonPayload()?.parseFromJson(AvailableConditionList::class.java)
        val singleConditionsToAdd: MutableList<OrderCondition> = mutableListOf()
        message.orderConditions.conditionList.forEachIndexed { index, condition ->
           if ("and".equals(condition.logicalOperator, ignoreCase = true)) {
                addConditionToListContainer(
                    conditionsContainer,
                    inflater,
                    this,
                    i,
                    availableConditions,
                    condition,
                ).also {
                    conditionsContainer = it.first
                    i = it.second
                }
            } else {
                if (condition.logicalOperator == null || "or".equals(condition.logicalOperator, ignoreCase = true)) {
                    // "and" operator are grouped together with the connected "or" operator
                   if (message.orderConditions.conditionList.size < (index + 2) || "and".equals(message.orderConditions.conditionList[index + 1].logicalOperator, ignoreCase = true).not()) {
                       singleConditionsToAdd.add(condition)
                   } else {
                       addConditionToListContainer(
                           conditionsContainer,
                           inflater,
                           this,
                           i,
                           availableConditions,
                           condition,
                       ).also {
                           conditionsContainer = it.first
                           i = it.second
                       }
                   }
                } else {
                    // Any other operator value is also deferred to the trailing box.
                    singleConditionsToAdd.add(condition)
                }
            }
        }
        //  prepare single conditions
        singleConditionsToAdd.forEachIndexed { index, condition ->
            addConditionToListContainer(
                conditionsContainer,
                inflater,
                this,
                i,
                availableConditions,
                condition,
                isFirst = index == 0
            ).also {
                conditionsContainer = it.first
                i = it.second
            }
        }

        // Conditions queued during this render are marked Ongoing and requested here. Each reply
        // stores Finished or Failed on the UI thread and then attempts the batched refresh.
        conIdExToOrderRulesRequestStateMap.forEach { (key, value) ->
             if (value is OrderRulesQueuedRequest) {
                conIdExToOrderRulesRequestStateMap[key] = OrderRulesOngoingRequest()
                Control.instance().requestRules(key, 'B', null, object : IOrderRulesProcessor {
                    override fun onOrderRules(response: OrderRulesResponse) {
                        BaseTwsPlatform.invokeInUIThread {
                            conIdExToOrderRulesRequestStateMap[key] = OrderRulesFinishedRequest(response)
                            tryRefreshWithFinishedOrderRulesForConditions()
                        }
                    }

                    override fun fail(error: String?) {
                        BaseTwsPlatform.invokeInUIThread {
                            conIdExToOrderRulesRequestStateMap[key] = OrderRulesFailedRequest()
                            tryRefreshWithFinishedOrderRulesForConditions()
                            logger.err("Failed to get OrderRules for conidEx: $key, error: $error")

                        }
                    }
                })
            }
        }
    }

    /**
     * Returns the box to use next and the next row number, and the caller must feed both into its
     * next call. A leading "or" or null condition starts a new box. A section header goes before
     * it only when a previous box exists, so the first group has none.
     */
    private fun addConditionToListContainer(
        container: ViewGroup?,
        inflater: LayoutInflater,
        controller: OrderConditionsController,
        i: Int,
        availableConditions: AvailableConditionList?,
        condition: OrderCondition,
        isFirst: Boolean = true
    ): Pair<ViewGroup?, Int> {
        var conditionsContainer = container
        var conditionNumber = i
        if (isFirst && (condition.logicalOperator == null || S.equalsIgnoreCase("or", condition.logicalOperator))) {
            if (conditionsContainer != null) {
                val sectionHeader = inflater.inflate(R.layout.order_entry_condition_section_header, null)
                sectionHeader.findViewById<TextView>(R.id.tvSectionHeader).also {
                    it.paint.textSize = L.getDimensionPixels(
                        if (controller.displayMode == DisplayMode.ORDER_ENTRY)
                            R.dimen.general_large_text_size
                        else
                            R.dimen.general_small_text_size
                    ).toFloat()
                    it.layoutParams = (it.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        setMargins(
                            0,
                            if (controller.displayMode == DisplayMode.ORDER_ENTRY) BaseUIUtil.convertDpToPx(8) else BaseUIUtil.convertDpToPx(4),
                            0,
                            if (controller.displayMode == DisplayMode.ORDER_ENTRY) BaseUIUtil.convertDpToPx(8) else BaseUIUtil.convertDpToPx(4)
                        )
                    }
                }
                controller.listContainer?.addView(sectionHeader)
            }

            conditionsContainer = inflater.inflate(R.layout.order_entry_condition_container, null) as ViewGroup
            conditionsContainer.background = AppCompatResources.getDrawable(inflater.context, if (controller.displayMode == DisplayMode.ORDER_ENTRY) R.drawable.orders_conditions_list_background else R.drawable.order_conditions_order_preview_list_background)
            controller.listContainer?.addView(conditionsContainer)
            // Numbering restarts at 1 for each new box.
            conditionNumber = 1
        }

        // A condition with no description adds no row and does not advance the number.
        val description = controller.buildDescription(condition, availableConditions)
        description?.also {
            val conditionRow = inflater.inflate(R.layout.order_entry_condition_row, null)
            val index = conditionRow.findViewById<TextView>(R.id.tvRowNumber)
            val descriptionView = conditionRow.findViewById<TextView>(R.id.tvConditionDescription)

            val conditionTextSize = L.getDimensionPixels(
                if (controller.displayMode == DisplayMode.ORDER_ENTRY)
                    R.dimen.general_large_text_size
                else
                    R.dimen.general_small_text_size
            ).toFloat()

            index.paint.textSize =  conditionTextSize
            descriptionView.paint.textSize = conditionTextSize

            index.text = "${conditionNumber}. "
            val builder = StringBuilder("")
            // Row 1 of a box has no connective. Later rows are prefixed with the localized AND for
            // "and", and with OR for any other operator.
            if (conditionNumber != 1) {
                builder.append(L.getString(if (S.equalsIgnoreCase("and", condition.logicalOperator)) R.string.AND else R.string.OR)).append(" ")
            }
            builder.append(description)

            conditionNumber += 1

            // The whole description is italic when the controller reports a change, which marks
            // conditions that were edited.
            if (controller.changed()) {
                descriptionView.text = SpannableStringBuilder(builder).also {
                    it.setSpan(StyleSpan(Typeface.ITALIC), 0, builder.length, 0)
                }
            } else {
                descriptionView.text = builder
            }
            conditionsContainer?.addView(conditionRow)
        }
        return Pair(conditionsContainer, conditionNumber)
    }

    /**
     * Remove and add buttons appear only for new orders, and only one of them, depending on
     * whether conditions exist. Edit needs conditions, an order that is not done and a type that
     * allows conditions, so it stays hidden without a holder. Having conditions always forces the
     * panel open.
     */
    private fun showHideControls(message: OrderConditionsMessage?) {
       val haveConditions = !S.isNull(message?.orderConditions?.conditionList)
       val createOrder = orderDataHolder?.isNewOrder  ?: false
       BaseUIUtil.visibleOrGone(cancelButton, haveConditions && createOrder)
       BaseUIUtil.visibleOrGone(addButton, !haveConditions && createOrder)
       val orderType = orderDataHolder?.orderType()
       BaseUIUtil.visibleOrGone(editButton, haveConditions && orderDataHolder?.orderIsDone() == false && orderType != null && orderType.allowConditions())
       BaseUIUtil.visibleOrGone(detailsListContainer, haveConditions)
       if (haveConditions) {
           conditionsExpanded(true)
       }
   }

    /**
     * Only an invalid, non-empty condition list produces a message. It names the submit or cancel
     * mode and lists the order types that support it, for example "A, B and C".
     */
    override fun errorIfInvalid(): String? {
        if (!isValidValue(getValue())) {
            val conditions: OrderConditionsMessage? =
                getValue()?.parseFromJson(OrderConditionsMessage::class.java)
            if (conditions != null && !conditions.orderConditions.conditionList.isEmpty()) {
                return L.getString(R.string.CONDITIONS_ONLY_SUPPORTED_UPDATE_YOU_ORDER_TYPE_V2).format(
                                L.getString(if (conditions.orderConditions.isCancelOrder) R.string.CANCEL_IF_WITH_DOTS else R.string.SUBMIT_IF_WITH_DOTS),
                                getSupportedOrderTypeDisplayNames(conditions.orderConditions.isCancelOrder).joinWithCommasPlusAnd()
                            )
            }
        }
        return null
    }

    /**
     * The rules' order types are kept when they allow conditions plus the requested mode. The algo
     * label is added when the rules are algo eligible: the limit variant for cancel and the plain
     * one for submit. With no holder or no rules the list is empty.
     */
    private fun getSupportedOrderTypeDisplayNames(cancelOrder: Boolean): List<String> {
        return orderDataHolder?.lastOrderRules()?.let { response ->
            (response.getOrderTypes(true)?.filter { orderType ->
                orderType.allowConditions() && ((cancelOrder && orderType.allowConditionsCancel()) || (!cancelOrder && orderType.allowConditionsSubmit()) )
            }?.mapNotNull {  orderType ->
                orderType.token().displayName()
            }?.toMutableList() ?: mutableListOf()).apply {
                if (response.algoEligible()) {
                    L.getString(if (cancelOrder) R.string.IBALGO_LIMIT else R.string.IBALGO).also {
                        add(it)
                    }
                }
            }

        } ?: emptyList()
    }

    /**
     * Returns the long symbol once the record has one, and drops any subscription at that point.
     * Until then it subscribes, so onRecordChanged re-renders the list, and returns null.
     */
    private fun getOrRequestLongSymbolForRecord(conid: String?): String? {
        if (conid == null) return null

        Control.instance().getRecord(conid).also { record ->
            val recordSymbol = SharedUtils.getLongSymbolFromRecord(record)
            return if (recordSymbol.isNotEmpty()) {
                record.unsubscribe(recordListener)
                records.remove(record)
                recordSymbol
            } else {
                record.subscribe(recordListener)
                records.add(record)
                null
            }
        }
    }

    /**
     * ">=" and "<=" become the single ≥ and ≤ glyphs. A null operator becomes empty, and any other
     * text is shown as given.
     */
    private fun valueOperator(operator: String?): String {
        return when {
            operator == ">=" -> "\u2265"
            operator == "<=" -> "\u2264"
            operator == null -> ""
            else -> operator
        }
    }

    /**
     * Releases every record subscription made while waiting for symbols.
     */
    private fun unsubscribeIfneeded() {
        if (records.isNotEmpty()) {
            records.forEach {
                it.unsubscribe(recordListener)
            }
            records.clear()
        }
    }

    /**
     * Releases the record subscriptions. The base currency callback and order rules requests are
     * not touched here.
     */
    fun destroy() {
       unsubscribeIfneeded()
    }

    /**
     * Clearing through updateConditions notifies the change callback and re-renders the list
     * before the subscriptions are released.
     */
    fun removeConditions() {
        updateConditions(null)
        unsubscribeIfneeded()
    }

    /**
     * Visibility and validity depend on the order type, so a type change recomputes both the row
     * and its list.
     */
    fun onOrderTypeChanged() {
        checkVisibility()
    }
    /**
     * This row never blocks transmission at the verification step. Invalid conditions are reported
     * through errorIfInvalid instead.
     */
    override fun verifyOnTransmit(): Boolean = true
}
