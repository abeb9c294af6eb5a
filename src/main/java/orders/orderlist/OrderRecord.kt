/*
 * Keeps a snapshot of one order's fields as read from a tagged message, and merges later messages
 * for the same order into it. The companion builder reads each field through its tag object. Only
 * ORDER_ID is required, so a message carrying only some tags yields a record whose other fields
 * are null. The merge method builds such a partial record from the update, then goes field by
 * field: it keeps the old value unless the update supplies a different non-null one, and records
 * the tag id of each field it replaced. Records are never mutated; each merge returns a new copy
 * together with the list of changed tag ids.
 */
package orders.orderlist

import contract.ConidEx
import messages.BaseMessage
import messages.tags.FixTags.ACCOUNT
import messages.tags.FixTags.ALGO_STRATEGY
import messages.tags.FixTags.ALLOCATION_METHOD
import messages.tags.FixTags.BG_COLOR
import messages.tags.FixTags.CASH_QUANTITY
import messages.tags.FixTags.COMPANY_NAME
import messages.tags.FixTags.CONIDEX
import messages.tags.FixTags.CONTRACT_DESCRIPTION_1
import messages.tags.FixTags.CONTRACT_DESCRIPTION_2
import messages.tags.FixTags.CONTRACT_DESCRIPTION_4
import messages.tags.FixTags.CURRENCY
import messages.tags.FixTags.DIRECTED_EXCHANGE
import messages.tags.FixTags.DISPLAY_SIZE
import messages.tags.FixTags.EXTERNAL_POSITION_HOLDER
import messages.tags.FixTags.FORMATTED_AUX_PRICE
import messages.tags.FixTags.FORMATTED_CUM_FILL
import messages.tags.FixTags.IS_EVENT_TRADING
import messages.tags.FixTags.LIMIT_PRICE_OFFSET_FORMATTED
import messages.tags.FixTags.LIMIT_PRICE_STR
import messages.tags.FixTags.LISTING_EXCHANGE
import messages.tags.FixTags.MANUAL_ORDER_TIME
import messages.tags.FixTags.OCA_GROUP_TYPE
import messages.tags.FixTags.OFFSET_AMOUNT_FORMATTED
import messages.tags.FixTags.OFFSET_PCT
import messages.tags.FixTags.OPTION_ACCT
import messages.tags.FixTags.ORDER_DESCRIPTION
import messages.tags.FixTags.ORDER_DESCRIPTION_WITH_CONTRACT_AND_EXCHANGE
import messages.tags.FixTags.ORDER_ID
import messages.tags.FixTags.ORDER_JSON_PAYLOAD
import messages.tags.FixTags.ORDER_STATUS
import messages.tags.FixTags.ORDER_TYPE
import messages.tags.FixTags.OUTSIDE_RTH
import messages.tags.FixTags.PARENT_ORDER_ID
import messages.tags.FixTags.SEC_TYPE
import messages.tags.FixTags.SIDE
import messages.tags.FixTags.SIZE
import messages.tags.FixTags.SIZE_AND_FILLS
import messages.tags.FixTags.STOP_PRICE
import messages.tags.FixTags.SYMBOL
import messages.tags.FixTags.TIF
import messages.tags.FixTags.TRAILING_AMOUNT_FORMATTED
import messages.tags.FixTags.US_OVERNIGHT_TRADING
import messages.tags.FixTags.USE_PRICE_MANAGEMENT_ALGO
import messages.tags.FixTags.WIDE_PRICE_ATTRIBUTES

/**
 * A holder of this record replaces its stored instance with UpdateResult.newOrderRecord after each
 * merge, because no property can be reassigned. orderId is the only non-nullable property; every
 * other property is null when the source message lacked its tag. As a data class, equals and
 * hashCode cover all properties, so two records that differ only in a display field such as
 * bgColor are unequal.
 */
data class OrderRecord(

    val orderId: Long,
    val parentOrderId: String?,
    val widePriceAttributesMask: Long?,
    val conIdEx: String?,
    val symbol: String?,
    val ocaGroupType: String?,
    val secType: String?,
    val contractDescription1: String?,
    val contractDescription2: String?,
    val contractDescription4: String?,
    val isEventTrading: Boolean?,
    val companyName: String?,
    val listingExchange: String?,
    val directedExchange: String?,
    val orderDescription: String?,
    val bgColor: String?,
    val extPosHolder: String?,
    val side: Char?,
    val status: String?,
    val tif: String?,
    val size: Double?,
    val formattedCumFill: String?,
    val currency: String?,
    val cashQuantity: Double?,
    val orderType: String?,
    val conditionsJson: String?,
    val formattedLimitPrice: String?,
    val formattedAuxPrice: String?,
    val orderDescriptionWithContractAndExchange: String?,
    val usePriceManagementAlgo: Boolean?,
    val offsetPercent: Double?,
    val offsetAmount: String?,
    val trailingAmount: String?,
    val limitPriceOffset: String?,
    val displaySize: Int?,
    val allocationMethodId: Char?,
    val orderOriginatorId: Char?,
    val algoStrategy: String?,
    val isOutsideRTH: Boolean?,
    val account: String?,
    val stopPrice: String?,
    val isUSOvernightTrading: Boolean?,
    val manualOrderTime: Long?,
    val sizeAndFills: String?) {

    /**
     * Pairs the merged record with the tag ids of the fields that took a new value, listed in the
     * order the merge checks them. An empty changedTags means every merged value was taken from
     * the receiver, so newOrderRecord equals the receiver field for field.
     */
    data class UpdateResult(val newOrderRecord: OrderRecord,
                            val changedTags: List<Int>)

    // Applies every non-null field of the update that differs from this record and collects the changed tag ids.
    fun createFromUpdateMessage(updateMessage: BaseMessage):  OrderRecord.UpdateResult {

        /**
         * The update is parsed through the same builder, so it must also carry ORDER_ID or the !!
         * there throws before any field is compared. The update's orderId is then never compared
         * or copied; the result keeps this.orderId.
         */
        val updateOrderRecord = createFromBaseMessage(updateMessage)
        /**
         * Holds at most one entry per field, since each block below adds to it only in its own
         * changed branch, and only for its own tag.
         */
        val changedTags = arrayListOf<Int>()

        /**
         * Every block follows one pattern: a null in the update means the tag was absent, so the
         * old value stays and an update can never clear a field back to null. Example:
         * this.parentOrderId is "7" and the update carries "9", so both conditions hold,
         * PARENT_ORDER_ID's id is recorded and "9" is kept. If the update carries "7" or nothing,
         * "7" stays and no id is recorded.
         */
        val newParentOrderId: String? = if (null != updateOrderRecord.parentOrderId && this.parentOrderId != updateOrderRecord.parentOrderId) {

            // The id recorded is that of the same tag object the builder read this field from, so
            // callers can map each entry back to the field that changed.
            changedTags.add(PARENT_ORDER_ID.fixId())
            // The update's value is taken only after it has been proven non-null and different, so
            // the old value survives every other case.
            updateOrderRecord.parentOrderId

        } else {

            // Reached both when the tag was absent and when it repeated the current value; neither
            // case adds to changedTags.
            this.parentOrderId
        }

        /**
         * The mask is compared as one Long, so a change in any number of its bits reports a single
         * WIDE_PRICE_ATTRIBUTES id, not one id per bit.
         */
        val newWidePriceAttributesMask: Long? = if (null != updateOrderRecord.widePriceAttributesMask && this.widePriceAttributesMask != updateOrderRecord.widePriceAttributesMask) {

            changedTags.add(WIDE_PRICE_ATTRIBUTES.fixId())
            updateOrderRecord.widePriceAttributesMask

        } else {

            this.widePriceAttributesMask
        }

        /**
         * Only the raw string is merged here; conIdExObj wraps whatever string the resulting
         * record holds.
         */
        val newConIdEx: String? = if (null != updateOrderRecord.conIdEx && this.conIdEx != updateOrderRecord.conIdEx) {

            changedTags.add(CONIDEX.fixId())
            updateOrderRecord.conIdEx

        } else {

            this.conIdEx
        }

        val newSymbol: String? = if (null != updateOrderRecord.symbol && this.symbol != updateOrderRecord.symbol) {

            changedTags.add(SYMBOL.fixId())
            updateOrderRecord.symbol

        } else {

            this.symbol
        }

        /**
         * Strings are compared by content with !=, so a value equal to the stored one but
         * delivered as a separate String instance still counts as unchanged.
         */
        val newOcaGroupType: String? = if (null != updateOrderRecord.ocaGroupType && this.ocaGroupType != updateOrderRecord.ocaGroupType) {

            changedTags.add(OCA_GROUP_TYPE.fixId())
            updateOrderRecord.ocaGroupType

        } else {

            this.ocaGroupType
        }

        val newSecType: String? = if (null != updateOrderRecord.secType && this.secType != updateOrderRecord.secType) {

            changedTags.add(SEC_TYPE.fixId())
            updateOrderRecord.secType

        } else {

            this.secType
        }

        val newContractDescription1: String? = if (null != updateOrderRecord.contractDescription1 && this.contractDescription1 != updateOrderRecord.contractDescription1) {

            changedTags.add(CONTRACT_DESCRIPTION_1.fixId())
            updateOrderRecord.contractDescription1

        } else {

            this.contractDescription1
        }

        val newContractDescription2: String? = if (null != updateOrderRecord.contractDescription2 && this.contractDescription2 != updateOrderRecord.contractDescription2) {

            changedTags.add(CONTRACT_DESCRIPTION_2.fixId())
            updateOrderRecord.contractDescription2

        } else {

            this.contractDescription2
        }

        val newContractDescription4: String? = if (null != updateOrderRecord.contractDescription4 && this.contractDescription4 != updateOrderRecord.contractDescription4) {

            changedTags.add(CONTRACT_DESCRIPTION_4.fixId())
            updateOrderRecord.contractDescription4

        } else {

            this.contractDescription4
        }

        /**
         * Boolean fields follow the same rule, so going from null to false counts as a change:
         * null != false is true, the id is recorded and false is stored. Going from false back to
         * null is impossible.
         */
        val newIsEventTrading: Boolean? = if (null != updateOrderRecord.isEventTrading && this.isEventTrading != updateOrderRecord.isEventTrading) {

            changedTags.add(IS_EVENT_TRADING.fixId())
            updateOrderRecord.isEventTrading

        } else {

            this.isEventTrading
        }

        val newCompanyName: String? = if (null != updateOrderRecord.companyName && this.companyName != updateOrderRecord.companyName) {

            changedTags.add(COMPANY_NAME.fixId())
            updateOrderRecord.companyName

        } else {

            this.companyName
        }

        val newListingExchange: String? = if (null != updateOrderRecord.listingExchange && this.listingExchange != updateOrderRecord.listingExchange) {

            changedTags.add(LISTING_EXCHANGE.fixId())
            updateOrderRecord.listingExchange

        } else {

            this.listingExchange
        }

        val newDirectedExchange: String? = if (null != updateOrderRecord.directedExchange && this.directedExchange != updateOrderRecord.directedExchange) {

            changedTags.add(DIRECTED_EXCHANGE.fixId())
            updateOrderRecord.directedExchange

        } else {

            this.directedExchange
        }

        val newOrderDescription: String? = if (null != updateOrderRecord.orderDescription && this.orderDescription != updateOrderRecord.orderDescription) {

            changedTags.add(ORDER_DESCRIPTION.fixId())
            updateOrderRecord.orderDescription

        } else {

            this.orderDescription
        }

        val newBgColor: String? = if (null != updateOrderRecord.bgColor && this.bgColor != updateOrderRecord.bgColor) {

            changedTags.add(BG_COLOR.fixId())
            updateOrderRecord.bgColor

        } else {

            this.bgColor
        }

        val newExtPosHolder: String? = if (null != updateOrderRecord.extPosHolder && this.extPosHolder != updateOrderRecord.extPosHolder) {

            changedTags.add(EXTERNAL_POSITION_HOLDER.fixId())
            updateOrderRecord.extPosHolder

        } else {

            this.extPosHolder
        }

        /**
         * Side is compared as a Char, so two characters differing only in case count as different
         * values and would be reported.
         */
        val newSide: Char? = if (null != updateOrderRecord.side && this.side != updateOrderRecord.side) {

            changedTags.add(SIDE.fixId())
            updateOrderRecord.side

        } else {

            this.side
        }

        /**
         * Example: this.status is "Submitted" and the update carries "Filled", so ORDER_STATUS's
         * id is added and "Filled" is kept. A later update repeating "Filled" adds nothing.
         */
        val newStatus: String? = if (null != updateOrderRecord.status && this.status != updateOrderRecord.status) {

            changedTags.add(ORDER_STATUS.fixId())
            updateOrderRecord.status

        } else {

            this.status
        }

        val newTif: String? = if (null != updateOrderRecord.tif && this.tif != updateOrderRecord.tif) {

            changedTags.add(TIF.fixId())
            updateOrderRecord.tif

        } else {

            this.tif
        }

        val newSize: Double? = if (null != updateOrderRecord.size && this.size != updateOrderRecord.size) {

            changedTags.add(SIZE.fixId())
            updateOrderRecord.size

        } else {

            this.size
        }

        val newFormattedCumFill: String? = if (null != updateOrderRecord.formattedCumFill && this.formattedCumFill != updateOrderRecord.formattedCumFill) {

            changedTags.add(FORMATTED_CUM_FILL.fixId())
            updateOrderRecord.formattedCumFill

        } else {

            this.formattedCumFill
        }

        val newCurrency: String? = if (null != updateOrderRecord.currency && this.currency != updateOrderRecord.currency) {

            changedTags.add(CURRENCY.fixId())
            updateOrderRecord.currency

        } else {

            this.currency
        }

        val newCashQuantity: Double? = if (null != updateOrderRecord.cashQuantity && this.cashQuantity != updateOrderRecord.cashQuantity) {

            changedTags.add(CASH_QUANTITY.fixId())
            updateOrderRecord.cashQuantity

        } else {

            this.cashQuantity
        }

        val newOrderType: String? = if (null != updateOrderRecord.orderType && this.orderType != updateOrderRecord.orderType) {

            changedTags.add(ORDER_TYPE.fixId())
            updateOrderRecord.orderType

        } else {

            this.orderType
        }

        /**
         * The JSON payload is compared as a plain string, so a payload with the same content but
         * different whitespace or key order still counts as changed.
         */
        val newConditionsJson: String? = if (null != updateOrderRecord.conditionsJson && this.conditionsJson != updateOrderRecord.conditionsJson) {

            changedTags.add(ORDER_JSON_PAYLOAD.fixId())
            updateOrderRecord.conditionsJson

        } else {

            this.conditionsJson
        }

        /**
         * Formatted price strings are compared as text, not as numbers, so "1.5" and "1.50" count
         * as different values.
         */
        val newFormattedLimitPrice: String? = if (null != updateOrderRecord.formattedLimitPrice && this.formattedLimitPrice != updateOrderRecord.formattedLimitPrice) {

            changedTags.add(LIMIT_PRICE_STR.fixId())
            updateOrderRecord.formattedLimitPrice

        } else {

            this.formattedLimitPrice
        }

        val newFormattedAuxPrice: String? = if (null != updateOrderRecord.formattedAuxPrice && this.formattedAuxPrice != updateOrderRecord.formattedAuxPrice) {

            changedTags.add(FORMATTED_AUX_PRICE.fixId())
            updateOrderRecord.formattedAuxPrice

        } else {

            this.formattedAuxPrice
        }

        val newOrderDescriptionWithContractAndExchange: String? = if (null != updateOrderRecord.orderDescriptionWithContractAndExchange && this.orderDescriptionWithContractAndExchange != updateOrderRecord.orderDescriptionWithContractAndExchange) {

            changedTags.add(ORDER_DESCRIPTION_WITH_CONTRACT_AND_EXCHANGE.fixId())
            updateOrderRecord.orderDescriptionWithContractAndExchange

        } else {

            this.orderDescriptionWithContractAndExchange
        }

        /**
         * This flag, like the other Boolean fields, can move between true and false through
         * updates, but once it is set an update cannot return it to null.
         */
        val newUsePriceManagementAlgo: Boolean? = if (null != updateOrderRecord.usePriceManagementAlgo && this.usePriceManagementAlgo != updateOrderRecord.usePriceManagementAlgo) {

            changedTags.add(USE_PRICE_MANAGEMENT_ALGO.fixId())
            updateOrderRecord.usePriceManagementAlgo

        } else {

            this.usePriceManagementAlgo
        }

        val newOffsetPercent: Double? = if (null != updateOrderRecord.offsetPercent && this.offsetPercent != updateOrderRecord.offsetPercent) {

            changedTags.add(OFFSET_PCT.fixId())
            updateOrderRecord.offsetPercent

        } else {

            this.offsetPercent
        }

        val newOffsetAmount: String? = if (null != updateOrderRecord.offsetAmount && this.offsetAmount != updateOrderRecord.offsetAmount) {

            changedTags.add(OFFSET_AMOUNT_FORMATTED.fixId())
            updateOrderRecord.offsetAmount

        } else {

            this.offsetAmount
        }

        val newTrailingAmount: String? = if (null != updateOrderRecord.trailingAmount && this.trailingAmount != updateOrderRecord.trailingAmount) {

            changedTags.add(TRAILING_AMOUNT_FORMATTED.fixId())
            updateOrderRecord.trailingAmount

        } else {

            this.trailingAmount
        }

        val newLimitPriceOffset: String? = if (null != updateOrderRecord.limitPriceOffset && this.limitPriceOffset != updateOrderRecord.limitPriceOffset) {

            changedTags.add(LIMIT_PRICE_OFFSET_FORMATTED.fixId())
            updateOrderRecord.limitPriceOffset

        } else {

            this.limitPriceOffset
        }

        /**
         * Display size is an Int compared by value, so an update from 100 to 100 adds nothing,
         * while 100 to 0 records DISPLAY_SIZE and stores 0.
         */
        val newDisplaySize: Int? = if (null != updateOrderRecord.displaySize && this.displaySize != updateOrderRecord.displaySize) {

            changedTags.add(DISPLAY_SIZE.fixId())
            updateOrderRecord.displaySize

        } else {

            this.displaySize
        }

        val newAllocationMethodId: Char? = if (null != updateOrderRecord.allocationMethodId && this.allocationMethodId != updateOrderRecord.allocationMethodId) {

            changedTags.add(ALLOCATION_METHOD.fixId())
            updateOrderRecord.allocationMethodId

        } else {

            this.allocationMethodId
        }

        /**
         * This field is read from and reported under the OPTION_ACCT tag, matching the builder, so
         * a change here appears as OPTION_ACCT's id in changedTags.
         */
        val newOrderOriginatorId: Char? = if (null != updateOrderRecord.orderOriginatorId && this.orderOriginatorId != updateOrderRecord.orderOriginatorId) {

            changedTags.add(OPTION_ACCT.fixId())
            updateOrderRecord.orderOriginatorId

        } else {

            this.orderOriginatorId
        }

        val newAlgoStrategy: String? = if (null != updateOrderRecord.algoStrategy && this.algoStrategy != updateOrderRecord.algoStrategy) {

            changedTags.add(ALGO_STRATEGY.fixId())
            updateOrderRecord.algoStrategy

        } else {

            this.algoStrategy
        }

        val newIsOutsideRTH: Boolean? = if (null != updateOrderRecord.isOutsideRTH && this.isOutsideRTH != updateOrderRecord.isOutsideRTH) {

            changedTags.add(OUTSIDE_RTH.fixId())
            updateOrderRecord.isOutsideRTH

        } else {

            this.isOutsideRTH
        }

        val newAccount: String? = if (null != updateOrderRecord.account && this.account != updateOrderRecord.account) {

            changedTags.add(ACCOUNT.fixId())
            updateOrderRecord.account

        } else {

            this.account
        }

        /**
         * The checks run account, overnight flag, manual order time, then stop price, which is not
         * the constructor's order. changedTags follows this order, so a caller reading entries in
         * sequence sees STOP_PRICE after MANUAL_ORDER_TIME.
         */
        val newIsUSOvernightTrading: Boolean? = if (null != updateOrderRecord.isUSOvernightTrading && this.isUSOvernightTrading != updateOrderRecord.isUSOvernightTrading) {

            changedTags.add(US_OVERNIGHT_TRADING.fixId())
            updateOrderRecord.isUSOvernightTrading

        } else {

            this.isUSOvernightTrading
        }

        val newManualOrderTime: Long? = if (null != updateOrderRecord.manualOrderTime && this.manualOrderTime != updateOrderRecord.manualOrderTime) {

            changedTags.add(MANUAL_ORDER_TIME.fixId())
            updateOrderRecord.manualOrderTime

        } else {

            this.manualOrderTime
        }

        val newStopPrice: String? = if (null != updateOrderRecord.stopPrice && this.stopPrice != updateOrderRecord.stopPrice) {

            changedTags.add(STOP_PRICE.fixId())
            updateOrderRecord.stopPrice

        } else {

            this.stopPrice
        }

        /**
         * This is the last check, so when it fires SIZE_AND_FILLS is always the final entry in
         * changedTags.
         */
        val newSizeAndFills: String? = if (null != updateOrderRecord.sizeAndFills && this.sizeAndFills != updateOrderRecord.sizeAndFills) {

            changedTags.add(SIZE_AND_FILLS.fixId())
            updateOrderRecord.sizeAndFills

        } else {

            this.sizeAndFills
        }

        /**
         * copy leaves orderId at this record's value, as it is the only property not passed here.
         * Every other property must appear in this call; one left out would keep its old value
         * after every update, even when a tag id for it was recorded. changedTags is returned as
         * the same ArrayList, exposed as a read-only List.
         */
        return UpdateResult(newOrderRecord =
        this.copy(parentOrderId = newParentOrderId,
            widePriceAttributesMask = newWidePriceAttributesMask,
            conIdEx = newConIdEx,
            symbol = newSymbol,
            ocaGroupType = newOcaGroupType,
            secType = newSecType,
            contractDescription1 = newContractDescription1,
            contractDescription2 = newContractDescription2,
            contractDescription4 = newContractDescription4,
            isEventTrading = newIsEventTrading,
            companyName = newCompanyName,
            listingExchange = newListingExchange,
            directedExchange = newDirectedExchange,
            orderDescription = newOrderDescription,
            bgColor = newBgColor,
            extPosHolder = newExtPosHolder,
            side = newSide,
            status = newStatus,
            tif = newTif,
            size = newSize,
            formattedCumFill = newFormattedCumFill,
            currency = newCurrency,
            cashQuantity = newCashQuantity,
            orderType = newOrderType,
            conditionsJson = newConditionsJson,
            formattedLimitPrice = newFormattedLimitPrice,
            formattedAuxPrice = newFormattedAuxPrice,
            orderDescriptionWithContractAndExchange = newOrderDescriptionWithContractAndExchange,
            usePriceManagementAlgo = newUsePriceManagementAlgo,
            offsetPercent = newOffsetPercent,
            offsetAmount = newOffsetAmount,
            trailingAmount = newTrailingAmount,
            limitPriceOffset = newLimitPriceOffset,
            displaySize = newDisplaySize,
            allocationMethodId = newAllocationMethodId,
            orderOriginatorId = newOrderOriginatorId,
            algoStrategy = newAlgoStrategy,
            isOutsideRTH = newIsOutsideRTH,
            account = newAccount,
            stopPrice = newStopPrice,
            isUSOvernightTrading = newIsUSOvernightTrading,
            manualOrderTime = newManualOrderTime,
            sizeAndFills = newSizeAndFills),
            changedTags = changedTags)
    }

    /**
     * Holds the builder so it can be called without an existing record. The merge method relies on
     * it to turn an update message into a comparable partial record.
     */
    companion object {

        /**
         * Builds a record from any message. Whatever each tag object's get returns, null included,
         * goes straight into the matching nullable property. ORDER_ID is forced with !!, which
         * throws NullPointerException when get returns null for it, both here and inside every
         * merge.
         */
        fun createFromBaseMessage(message: BaseMessage): OrderRecord {

            return OrderRecord(
                orderId = ORDER_ID.get(message)!!,
                parentOrderId = PARENT_ORDER_ID.get(message),
                widePriceAttributesMask = WIDE_PRICE_ATTRIBUTES.get(message),
                conIdEx = CONIDEX.get(message),
                symbol = SYMBOL.get(message),
                ocaGroupType = OCA_GROUP_TYPE.get(message),
                secType = SEC_TYPE.get(message),
                contractDescription1 = CONTRACT_DESCRIPTION_1.get(message),
                contractDescription2 = CONTRACT_DESCRIPTION_2.get(message),
                contractDescription4 = CONTRACT_DESCRIPTION_4.get(message),
                isEventTrading = IS_EVENT_TRADING.get(message),
                companyName = COMPANY_NAME.get(message),
                listingExchange = LISTING_EXCHANGE.get(message),
                directedExchange = DIRECTED_EXCHANGE.get(message),
                orderDescription = ORDER_DESCRIPTION.get(message),
                bgColor = BG_COLOR.get(message),
                extPosHolder = EXTERNAL_POSITION_HOLDER.get(message),
                side = SIDE.get(message),
                status = ORDER_STATUS.get(message),
                tif = TIF.get(message),
                size = SIZE.get(message)?.toDouble(),
                formattedCumFill = FORMATTED_CUM_FILL.get(message),
                currency = CURRENCY.get(message),
                cashQuantity = CASH_QUANTITY.get(message)?.toDouble(),
                orderType = ORDER_TYPE.get(message),
                conditionsJson = ORDER_JSON_PAYLOAD.get(message),
                formattedLimitPrice = LIMIT_PRICE_STR.get(message),
                formattedAuxPrice = FORMATTED_AUX_PRICE.get(message),
                orderDescriptionWithContractAndExchange = ORDER_DESCRIPTION_WITH_CONTRACT_AND_EXCHANGE.get(message),
                usePriceManagementAlgo = USE_PRICE_MANAGEMENT_ALGO.get(message),
                offsetPercent = OFFSET_PCT.get(message),
                offsetAmount = OFFSET_AMOUNT_FORMATTED.get(message),
                trailingAmount = TRAILING_AMOUNT_FORMATTED.get(message),
                limitPriceOffset = LIMIT_PRICE_OFFSET_FORMATTED.get(message),
                displaySize = DISPLAY_SIZE.get(message),
                allocationMethodId = ALLOCATION_METHOD.get(message),
                orderOriginatorId = OPTION_ACCT.get(message),
                algoStrategy = ALGO_STRATEGY.get(message),
                isOutsideRTH = OUTSIDE_RTH.get(message),
                account = ACCOUNT.get(message),
                stopPrice = STOP_PRICE.get(message),
                isUSOvernightTrading = US_OVERNIGHT_TRADING.get(message),
                manualOrderTime = MANUAL_ORDER_TIME.get(message),
                sizeAndFills = SIZE_AND_FILLS.get(message))
        }
    }

    /**
     * Wraps the stored string in a new ConidEx on each call instead of caching one. Two calls on
     * the same record therefore return separate instances built from the same string.
     */
    fun conIdExObj(): ConidEx? {
        // conIdEx is a val, so the null check lets the compiler smart-cast it to String for the
        // constructor call below.
        return if (this.conIdEx != null) {
            // Reached only with a non-null string, so ConidEx's constructor is never handed null
            // from here.
            ConidEx(this.conIdEx)
        } else {
            // A record built or merged without any CONIDEX value has no identifier to wrap, so
            // callers must handle this null result.
            null
        }
    }
}
