/*
 * Static helpers that a contract details screen, reached through IContractDetails, calls to launch
 * follow-up screens: option chains (native or web app combo), the order editor, the exit strategy
 * tool, an alternative order screen, or an event trader order in the browser. Each helper reads
 * contract data from a Record or a ContractSelectedParcelable, packs it into an Intent or into
 * start params, and starts the activity through cd. Order screens go through the read/write switch
 * logic when Control reports a non-pending account, and start directly otherwise. Missing conids
 * are reported through logMissedConidEx, which writes both to the logger and to analytics.
 */
package cylerel.activity.contractdetails

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Pair

import com.connection.util.BaseUtils
import com.connection.util.ILog

import contract.ConidEx
import contract.SecType

import control.Control
import control.Record
import control.Side

import cylerel.activity.combo.webapp.ConidexPosition
import cylerel.activity.combo.webapp.WebAppComboActivity
import cylerel.activity.orders.ExitStrategyActivity
import cylerel.impact.options.ImpactOptionChainActivity
import cylerel.shared.activity.base.ActivityStateMask
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable
import cylerel.shared.app.Analytics
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.options.OptionsUtils
import cylerel.shared.persistent.Config
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.BaseUIUtil

import java.util.ArrayList

import portfolio.PartitionAllocation

import ssoserver.SsoAction

import utils.S

abstract class ContractDetailsActUtils {

    companion object {
        @JvmStatic
        fun openImpactOptionChainScreen(cd : IContractDetails, cdData: ContractDetailsData, rollOver: Boolean,logger: ILog) {
            val record: Record = cdData.record()

            // Types with an underlying build the chain from the underlying conid, and other types
            // use their own conid-exchange.
            val impactUnderlyingConidEx = if (cdData.secType().hasUnderlying()) record.underlyingConid() else record.conidExch()
            // Without a conid no chain can be built, so the gap is logged and nothing is started.
            impactUnderlyingConidEx ?: let {
                logMissedConidEx(logger, "ConidEx: ${record.conidExch()} SEC Type: ${cdData.secType()} Rollover mode: $rollOver")
                return
            }

            // Rollover mode also passes the current contract paired with its parsed position, so
            // the chain opens around that position; regular mode passes only the underlying and
            // the symbol.
            val startParams = if (rollOver) {
                OptionsUtils.SSOptionChainStartParams.prepareParamsRollOverMode(ConidEx(impactUnderlyingConidEx),
                    cdData.symbol,
                    android.util.Pair.create(record.conidExchObj(), BaseUIUtil.parsePosition(record.position())))
            } else OptionsUtils.SSOptionChainStartParams.prepareParamsRegularMode(ConidEx(impactUnderlyingConidEx), cdData.symbol, false)

            // With no context nothing is launched; any result comes back under
            // REDIRECT_TO_TARGET_ACTIVITY.
            cd.context?.let { context ->
                cd.startActivityForResult(
                    ImpactOptionChainActivity.getStartActivityIntent(context,startParams),
                    ActivityRequestCodes.REDIRECT_TO_TARGET_ACTIVITY
                )
            }
        }

        @JvmStatic
        fun openWebAppOptionsChainScreen(cd : IContractDetails, _record: Record?, rollOver: Boolean) {
            val record = _record
            val symbol = record?.contractDetails()?.underlying()
            // A null context or a null record leaves the method without starting anything.
            cd.context?.let { context ->
                if (record != null) {
                    val ceUnderlying = record.conidExchObj()
                    val secType: SecType = SecType.get(record.secType())

                    // Options and futures options key the web app on the ultimate underlying,
                    // while other types use the contract's own conid-exchange.
                    val ceOptions = if (SecType.isOptionOrFOP(secType))
                        record.ultimateUnderlyingConid() else ceUnderlying.conIdExchange()

                    val contractPos = BaseUIUtil.parsePosition(record.position()).toDouble()
                    val positions = ArrayList<ConidexPosition>()
                    if (rollOver)
                        positions.add(ConidexPosition(ceUnderlying, contractPos))

                    // A missing conid or underlying symbol throws IllegalStateException through
                    // error() instead of launching; rollover mode adds the contract and its
                    // position as a pair.
                    val startParams = if (rollOver) {
                        OptionsUtils.ComboWebAppStartParams.prepareParamsRollOverMode(ConidEx(ceOptions ?: error("Underlying conid is not found")),
                            symbol ?: error("Underlying symbol is not found"), secType, Pair.create(ceUnderlying, contractPos),true)
                    } else OptionsUtils.ComboWebAppStartParams.prepareParamsRegularMode(ConidEx(ceOptions ?: error("Underlying conid is not found")),
                        symbol ?: error("Underlying symbol is not found"), secType, null, true)

                    cd.startActivityForResult(
                        WebAppComboActivity.getStartActivityIntent(context, startParams, false),
                        ActivityRequestCodes.REDIRECT_TO_TARGET_ACTIVITY
                    )
                }
            }
        }

        @JvmStatic
        fun logMissedConidEx(logger: ILog, issueDetails: String) {
            // The same message is written to the given logger and sent to Crashlytics as an
            // EXCEPTION event, together with the encrypted username.
            val errorMessage = "MP-7795: Conid was not found. $issueDetails"
            logger.err("-> ContractDetailsActUtils.logMissedConidEx $errorMessage")
            Analytics.logCrashlyticsEvent(
                Analytics.Event.EXCEPTION,
                Exception(errorMessage),
                mapOf(
                    Analytics.Param.METHOD.id() to Analytics.encrypt(Config.username()),
                    Analytics.Param.ERROR.id() to errorMessage
                )
            )
        }

        /**
         * Returns the ultimate underlying conid in options mode,
         * otherwise the given conid; a missing conid is logged.
         */
        @JvmStatic
        fun conidOrUnderlyingConid(logger: ILog, record: Record, conid: Int?, isOptions: Boolean): Int? = when {
            // Options mode ignores the conid argument; a record without an ultimate underlying is
            // logged and yields null.
            isOptions -> record.ultimateUnderlyingConid()?.let { ConidEx(it).conid() } ?: run {
                logMissedConidEx(logger, "Underlying missing ConidEx: ${record.conidExch()} SEC Type: ${record.secType()}")
                null
            }
            // Outside options mode a null conid is logged and null is returned, while for example
            // conid 42 with isOptions false comes back as 42 unchanged.
            conid == null -> {
                logMissedConidEx(logger, "ConidEx: ${record.conidExch()} SEC Type: ${record.secType()}")
                conid
            }
            else -> conid
        }

        @JvmStatic
        fun createOrder(cd : IContractDetails, record: Record?, selectedAlloc: PartitionAllocation?,
                        contractDetailsData: ContractSelectedParcelable?, orderSide: Char,
                        close: Boolean) {
            // Event trading contracts skip the native order editor and open the event trader page
            // instead.
            if (record != null && record.isEventTrading) {
                val conid = record.conidExchObj().conid()
                // Only a buy that is not a close opens as a buy: 'B' with close false gives false,
                // while 'S' with close false, or 'B' with close true, gives true.
                val close = !(BaseUtils.equals(orderSide, 'B') && !close)
                openEventTraderOrder(cd.context, conid, close)
                return
            }
            var orderSide = orderSide
            var orderSize = 0.0
            // A close takes its size from the selected allocation's position, or from the record,
            // and chooses the opposite side; a position of -5 gives side 'B' and a size of -5.0 as
            // parsed.
            if (close) {
                orderSize = BaseUIUtil.parsePosition(
                    if (selectedAlloc != null) selectedAlloc.pos() else record?.position()
                ).toDouble()
                orderSide = if (orderSize < 0) 'B' else 'S'
            }
            val intent = Intent(cd.context, SharedFactory.getClassProvider().orderEditActivity)
            addContractDetailsExtras(intent, cd, contractDetailsData)
            intent.putExtra("cylerel.act.contractdetails.orderSize", orderSize)
            intent.putExtra("cylerel.act.contractdetails.orderSide", orderSide)
            intent.putExtra("cylerel.act.contractdetails.orderClose", close)
            intent.putExtra("cylerel.activity.orders.sameRecord", true)
            intent.putExtra("cylerel.activity.transparent", true)
            if (selectedAlloc != null) {
                intent.putExtra("cylerel.pportfolio.partition.id", selectedAlloc.account())
            }
            cd.childNavigation(true)
            // Non-pending accounts start the editor through the read/write switch logic, and
            // pending accounts start it directly.
            if (Control.instance().notPendingAccount()) {
                cd.roRwSwitchLogic().startActivityRwMode(intent)
            } else {
                cd.startActivity(intent)
            }
        }

        @JvmStatic
        fun openEventTraderOrder(context: Context?, conid: Int, close: Boolean) {
            // Without a context the browser cannot be opened, so only an error is logged.
            if (context == null) {
                S.err(".openEventTraderOrder ")
                return
            }
            // The one value, "close" or "buy", fills both the side and the intent parameters; the
            // LinkedHashMap keeps the order conid, side, intent.
            val intent = if (close) "close" else "buy"
            val map: MutableMap<String, String> = LinkedHashMap()
            map["conid"] = conid.toString()
            map["side"] = intent
            map["intent"] = intent
            AssoAuthenticator.openBrowser(context, SsoAction.eventTrader().extraParams(map))
        }

        @JvmStatic
        fun exitStrategy(cd : IContractDetails, record: Record?,
                         contractDetailsData: ContractSelectedParcelable?,
                         allocationId: String?) {
            val states: ActivityStateMask = cd.states()
            S.log(
                "CD.openExitStrategy(allocationId=$allocationId) states: $states",
                true
            )
            // A paused screen ignores the request and only logs a warning.
            if (states.paused()) {
                S.warning("ignored showExitStrategyTool: OrderEditActivity is paused")
                return
            }

            try {
                val position = BasePositionWrapper.getPosition(record, allocationId)
                // The position is read as a string, and a null or "0" position stops with an error
                // log. A leading minus chooses SELL_SIDE, so "-3" gives sell and "3" gives buy.
                if (BaseUtils.isNotNull(position)) {
                    if (!BaseUtils.equals(position, "0")) {
                        val side = if (position!!.startsWith("-"))
                            Side.SELL_SIDE else Side.BUY_SIDE
                        val intent = ExitStrategyActivity.createIntent(cd.context, side.code())
                        if (BaseUtils.isNotNull(allocationId)) {
                            intent.putExtra("cylerel.pportfolio.partition.id", allocationId)
                        }
                        addContractDetailsExtras(intent, cd, contractDetailsData)
                        if (Control.instance().notPendingAccount()) {
                            cd.roRwSwitchLogic().startActivityRwMode(intent,
                                ActivityRequestCodes.EXIT_STRATEGY_REQUEST)
                        } else {
                            cd.startActivityForResult(intent, ActivityRequestCodes.EXIT_STRATEGY_REQUEST)
                        }
                    } else {
                        S.err("openExitStrategy ignored: position is zero")
                    }
                } else {
                    S.err("openExitStrategy ignored: position is null")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                val text = "showExitStrategyTool error: $e"
                S.err(text, e)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun openAlternativeOrderScreen(cd : IContractDetails, record: Record?, contractSelectedParcelable: ContractSelectedParcelable?, clazz: Class<*>,
                                       additionalParamKey: String?, transparent: Boolean = false) {
            val intent = Intent(cd.context, clazz)
            intent.putExtra("cylerel.contractdetails.data", contractSelectedParcelable)
            intent.putExtra("cylerel.activity.transparent", transparent)

            // The conid, secType and symbol parts come from the record when one is present.
            val conidExchange: String? = record?.conidExch()
            val secType = SecType.get(record?.secType())
            intent.putExtra("cylerel.activity.conidExchange", conidExchange)
            intent.putExtra("cylerel.activity.secType", secType.key())

            var symb = record?.contractDetails()?.underlying()
            var exch = record?.exchangeOrListingExchange
            var desc1 = record?.contractDescription1()
            var desc2 = record?.contractDescription2()
            var desc4 = record?.contractDescription4()
            var eventTrading = record?.isEventTrading

            // With no underlying symbol on the record, the symbol, descriptions, exchange and
            // event flag all come from the parcelable's quote item.
            if (symb == null) {
                val qpi = contractSelectedParcelable?.quoteItem()
                symb = qpi?.getSymbolString(false)
                // When the quote item's symbol equals the secType key, the contract info's symbol
                // is used instead.
                if (BaseUtils.equals(symb, secType.key())) {
                    symb = contractSelectedParcelable?.contractInfo()?.symbol()
                }
                desc1 = qpi?.description1()
                desc2 = qpi?.description2()
                desc4 = qpi?.description4()
                exch = qpi?.exchangeOrListingExchange
                eventTrading = qpi?.isEventTrading
            }

            // eventTrading counts as false when neither the record nor the quote item supplies it.
            val symbol = BaseUIUtil.buildSymbol(conidExchange, secType, symb, desc1, desc2, desc4, eventTrading ?: false)
            intent.putExtra("cylerel.activity.symbol", symbol)
            intent.putExtra("cylerel.activity.exchange", exch)

            intent.putExtra("cylerel.activity.underlying.secType", secType.key())
            intent.putExtra("cylerel.activity.ext_pos_holder", record?.extPosHolder())
            // The misc extra is only added for a non-null key.
            additionalParamKey?.let {
                intent.putExtra("cylerel.contractdetails.misc", it)
            }

            if (Control.instance().notPendingAccount()) {
                cd.roRwSwitchLogic().startActivityRwMode(intent)
            } else {
                cd.startActivity(intent)
            }
        }

        @JvmStatic
        fun addContractDetailsExtras(intent: Intent, cd : IContractDetails, contractDetailsData: ContractSelectedParcelable?) {
            // createOrder and exitStrategy call this to pass the contract data and the screen's
            // subscription activity key under these two extras.
            intent.putExtra("cylerel.contractdetails.data", contractDetailsData)
            intent.putExtra("cylerel.contractdetails.index", cd.createSubscriptionKey().activityKey())
        }
    }
}
