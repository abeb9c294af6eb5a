/*
 * Builds the ordered entries of the contract details overflow sheet and holds the actions those
 * entries run. configItemsList checks the record's position and security type, account
 * eligibility, the current tab and persisted Config flags to decide which entries appear; entries
 * show in the order they are added. Each entry carries a lambda that opens an activity or dialog,
 * or toggles a persisted setting, often through the helper methods below it. createAlert is
 * separate: it opens the alert editor with one price condition prefilled from the quote.
 */
package cylerel.activity.contractdetails4

import alerts.AlertInfo
import alerts.AlertTriggerMethod
import alerts.ConditionType

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import column.WebAppColumnsDescriptorWrapper

import contract.SecType

import control.Control
import control.Record

import cylerel.activity.columnchooser.WebAppColumnsChooserActivity
import cylerel.activity.contractdetails.ContractDetailsActUtils
import cylerel.activity.contractdetails.ContractDetailsData
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor
import cylerel.app.R
import cylerel.app.TwsApp
import cylerel.shared.activity.alerts.AlertParamsParcelable
import cylerel.shared.activity.alerts.ConditionEditorSubscriptionLogic
import cylerel.shared.activity.alerts.ConditionInfoParcelableWrapper
import cylerel.shared.activity.configmenu.PageConfigContext
import cylerel.shared.chart.ChartUtils
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder
import cylerel.shared.orderstrades.OrdersTradesPageType
import cylerel.shared.persistent.Config
import cylerel.shared.recurringinvestment.RecurringInvData
import cylerel.shared.recurringinvestment.RecurringInvestmentManager
import cylerel.shared.ui.table.BaseLayoutManager
import cylerel.shared.util.ContractDetailsUtils
import cylerel.util.UIUtil

import portfolio.PartitionAllocation
import portfolio.PositionUtils

object ContractDetails4OverflowMenuUtils {

    @JvmStatic
    fun configItemsList(
        cdData: ContractDetailsData,
        fragment: ContractDetailsFragment4,
        tabDescriptor: ContractDetails4TabDescriptor,
    ): List<PageConfigContext> {
        // requireActivity throws when the fragment is not attached, so the list must be built
        // while it is. Every lambda below captures this activity, so a later tap runs against it.
        val act = fragment.requireActivity()
        val configItems = ArrayList<PageConfigContext>()
        val record = cdData.record()
        val secType = record.secTypeObj()

        // add close position item
        if (PositionUtils.positionNotZero(position(cdData))) {
            // Shown only for a nonzero position. The enabled argument is false for event-trading
            // contracts unless the event-contracts feature is allowed, so such items appear but
            // cannot be used.
            PageConfigContext(
                closePositionItemText(act, record),
                PageConfigContext.PageConfigType.ACTION,
                {
                    ContractDetailsActUtils.createOrder(
                        fragment,
                        record,
                        null,
                        cdData.data(),
                        'B',
                        true,
                    )
                },
                null,
                !cdData.isEventTrading || Control.instance().allowedFeatures().eventContractsAllowed(),
                "ClosePosition",
                R.drawable.ic_cd4_close_position,
                false,
            ).let {
                // The tint is set after construction, so only this entry gets the red icon.
                it.iconTintAttr = R.attr.fg_red_100
                configItems.add(it)
            }
        }

        // add exit strategy item
        if (PositionUtils.positionNotZero(position(cdData)) && PositionUtils.isExitStrategyAvailable(record)) {
            // Needs both a nonzero position and exit-strategy support. The core allocation id is
            // passed when the record has one, and null otherwise.
            PageConfigContext(
                L.getString(R.string.EXIT_STRATEGY),
                PageConfigContext.PageConfigType.ACTION,
                {
                    ContractDetailsActUtils.exitStrategy(
                        fragment,
                        record,
                        cdData.data(),
                        record.partitionAllocationData.coreAllocation()?.id(),
                    )
                },
                null,
                "ExitStrategy",
                R.drawable.ic_cd4_exit_strategy,
            ).also { configItems.add(it) }
        }

        // add exercise / lapse item
        if (PositionUtils.exercisable(record)) {
            // fragment.activity is read at tap time, so a tap after the fragment detaches does
            // nothing instead of throwing.
            PageConfigContext(
                L.getString(R.string.EXERCISE_ROLL),
                PageConfigContext.PageConfigType.ACTION,
                { fragment.activity?.let { SharedFactory.getOptExerciseHelper().startActivity(it, record.conidExch()) } },
                null,
                "ExerciseLapse",
                R.drawable.option_ex,
            ).also { configItems.add(it) }
        }

        // Add Transaction History item
        PageConfigContext(
            L.getString(R.string.NAVMENU_TRANSACTION_HISTORY),
            PageConfigContext.PageConfigType.ACTION,
            { openTransactionsHistory(cdData, record, act) },
            null,
            "TransactionHistory",
            R.drawable.ic_transactions,
        ).also {
            // Transaction history is added with no condition, so it is present for every contract.
            configItems.add(it)
        }

        // add recurring investment item, if applicable
        if (RecurringInvestmentManager.instance().isCurrentAccountEligibleForRecurringInvestments &&
            record.allowRecurringInvestments()
        ) {
            // Looked up once while the list is built. An existing plan picks the manage label and
            // action, and no plan picks create. A plan made later only changes the entry once the
            // list is rebuilt.
            val nextRIData: RecurringInvData? = RecurringInvestmentManager.instance().getNextRecurringInvestmentData(record.conidExchObj().conid())
            val labelId = if (null != nextRIData) R.string.RI_MANAGE else R.string.RI_CREATE_V2
            PageConfigContext(
                L.getString(labelId),
                PageConfigContext.PageConfigType.ACTION,
                {
                    if (nextRIData != null) {
                        // Manage needs both the plan id and the customer account number from the
                        // looked-up data. Create needs only the contract id.
                        RecurringInvestmentManager.manageRecurringInvestmentSso(
                            act,
                            nextRIData.recurringInvestmentId(),
                            nextRIData.custAcctNumber(),
                        )
                    } else {
                        RecurringInvestmentManager.createRecurringInvestmentSso(act, record.conidExchObj().conid())
                    }
                },
                null,
                "RecurringInvestment",
                R.drawable.ic_recurring_investments,
            ).also { config ->
                nextRIData?.let {
                    // The highlight and the next-occurrence subtitle apply only when a plan
                    // exists, so create entries stay plain.
                    config.highlightIcon(true)
                    config.subtitle(RecurringInvestmentManager.getNextOccurrenceString(it))
                }
                configItems.add(config)
            }
        }

        // add separator
        PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR).apply {
            // Margins on both sides set the position and history actions apart from the settings
            // entries that follow.
            addSeparatorMarginTop(true)
            addSeparatorMarginBottom(true)
            configItems.add(this)
        }

        // add chart settings item
        if (showIntegratedChart(cdData, tabDescriptor)) {
            // Added only when the record supports the integrated chart and the current tab's
            // sections include CHART. The two checks are shown together in showIntegratedChart.
            PageConfigContext(
                L.getString(R.string.CHART_SETTINGS_2),
                PageConfigContext.PageConfigType.ACTION,
                { act.showDialog(40) },
                null,
                "ChartSettings",
                R.drawable.ic_cd4_chart_settings,
            ).also { configItems.add(it) }
        }

        // add rearrange tabs item
        PageConfigContext(
            L.getString(R.string.REARRANGE_TABS),
            PageConfigContext.PageConfigType.ACTION,
            { act.startActivity(Intent(act, ContractDetails4TabEditActivity::class.java)) },
            null,
            "Sections",
            R.drawable.ic_manage_tabs,
        ).also { configItems.add(it) }

        // add customize quote item
        if (ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN.sectionAllowed(cdData.record(), ContractDetails4TabDescriptor.quote)) {
            // Needs the FUNDAMENTALS_MAIN section to be allowed on the quote tab, and is also left
            // out for crypto security types.
            if (!SecType.isCrypto(secType)) {
                PageConfigContext(
                    L.getString(R.string.CUSTOMIZE_QUOTE),
                    PageConfigContext.PageConfigType.ACTION,
                    {
                        openWebSectionsEditor(
                            act,
                            R.string.CUSTOMIZE_QUOTE,
                            ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN,
                        )
                    },
                    null,
                    "CustomizeQuotes",
                    R.drawable.ic_customize_quote,
                ).also { configItems.add(it) }
            }
        }

        // add customize company item
        if (ContractDetails4TabDescriptor.company.canShowTab(cdData)) {
            // Visibility depends on whether the company tab can be shown for this contract, not on
            // the current tab.
            PageConfigContext(
                L.getString(R.string.CUSTOMIZE_COMPANY),
                PageConfigContext.PageConfigType.ACTION,
                {
                    openWebSectionsEditor(
                        act,
                        R.string.CUSTOMIZE_COMPANY,
                        ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY,
                    )
                },
                null,
                "CustomizeCompany",
                R.drawable.ic_customize_company,
            ).also { configItems.add(it) }
        }

        // add customize metrics item
        if (WebAppColumnsDescriptorWrapper.isMktPanelSupported(secType)) {
            // Shown only when the market panel supports this security type. The type's key selects
            // which saved layout is edited.
            PageConfigContext(
                L.getString(R.string.CUSTOMIZE_METRICS),
                PageConfigContext.PageConfigType.ACTION,
                { openCustomizeMetrics(act, secType.key()) },
                null,
                "Sections",
                R.drawable.ic_settings,
            ).also {
                configItems.add(it)
            }
        }

        // add and update swap buy/sell button item
        PageConfigContext(
            L.getString(R.string.SWAP_BUY_SELL_BUTTONS),
            PageConfigContext.PageConfigType.SWITCH,
            {
                // Flips the persisted flag first, then sends a local broadcast so listeners can
                // redraw the buy and sell buttons in the new order. The switch's initial state
                // comes from the flag at build time.
                Config.buySellReversed(!Config.buySellReversed())
                val appCtx: Context = TwsApp.instance().applicationContext
                LocalBroadcastManager.getInstance(appCtx).sendBroadcast(Intent("BUYSELL_BUTTONS_ORDER_CHANGES"))
            },
            Config.buySellReversed(),
            null,
        ).also { configItems.add(it) }

        // add legacy option chain item
        if (ContractDetailsUtils.allowOptionTrader(record) &&
            (Config.showLegacyOptionChains() || Config.switchToLegacyOptionsChainEnabled())
        ) {
            // With the legacy option chain switch, the block is a top-margin separator, the
            // switch, then a plain separator. The else branch adds only a top-margin separator, so
            // the revert entry always has a separator before it.
            PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR).apply {
                addSeparatorMarginTop(true)
                configItems.add(this)
            }

            PageConfigContext(
                L.getString(R.string.LEGACY_OPTION_CHAIN),
                PageConfigContext.PageConfigType.SWITCH,
                { Config.showLegacyOptionChains(Config.showLegacyOptionChains().not()) },
                Config.showLegacyOptionChains(),
                null,
            ).also { configItems.add(it) }

            configItems.add(PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR))
        } else {
            PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR).apply {
                addSeparatorMarginTop(true)
                configItems.add(this)
            }
        }

        // add switch to legacy item, the last one in the sheet
        PageConfigContext(
            L.getString(R.string.REVERT_TO_LEGACY_),
            PageConfigContext.PageConfigType.ACTION,
            { switchToLegacy(act) },
            null,
            "RevertToLegacy",
            true,
            false,
        ).apply {
            // The title alone is right-aligned, which marks this entry as the sheet's last.
            titleGravity(Gravity.END or Gravity.RIGHT)
            configItems.add(this)
        }

        return configItems
    }

    /**
     * Fills one price condition using the contract's conidExch and a description built from the
     * symbol and both description lines. The condition is wrapped in a list of one and sent
     * through a parcel to the alert edit activity, with the transparent flag set.
     */
    @JvmStatic
    fun createAlert(cdData: ContractDetailsData, activity: Activity) {
        val condition = AlertInfo.ConditionInfo()
        condition.type(ConditionType.CONDITION_PRICE.key())
        condition.conidEx(cdData.data().conidExch())
        condition.contractDescription(
            ConditionEditorSubscriptionLogic.getAlertContractDetails(
                cdData.symbol,
                cdData.contractInfo().description1(),
                cdData.contractInfo().description2(),
            ),
        )
        condition.operator(">=")
        // The threshold is the ask price, then the last price, then "0". For example, a null ask
        // and a last of "101.5" give "101.5"; both null give "0".
        condition.value((cdData.record().askPrice() ?: cdData.record().lastPrice()) ?: "0")
        condition.conditionTriggerMethod(AlertTriggerMethod.DEFAULT.key())

        val listCond = arrayListOf<ConditionInfoParcelableWrapper>()
        listCond.add(ConditionInfoParcelableWrapper(condition))
        val parcel = AlertParamsParcelable("", "", listCond, false, null, false)
        activity.startActivity(
            Intent(activity, SharedFactory.getClassProvider().alertEditActivity).apply {
                putExtra("cylerel.activity.alerts.AlertData", parcel)
                putExtra("cylerel.activity.transparent", true)
            },
        )
    }

    /**
     * True only when both hold: the record supports the integrated chart, and the given tab's
     * section list contains CHART.
     */
    fun showIntegratedChart(
        cdData: ContractDetailsData,
        descriptor: ContractDetails4TabDescriptor,
    ): Boolean {
        return ChartUtils.supportsIntegratedChart(cdData.record()) &&
            descriptor.getSections(cdData).contains(ContractDetails4SectionDescriptor.CHART)
    }

    /**
     * Gives the allocation's position when one is passed, otherwise the record's position. Every
     * call in this file passes no allocation, so the record's position is used.
     */
    fun position(
        cdData: ContractDetailsData,
        paAllocation: PartitionAllocation? = null,
    ) = if (paAllocation != null) paAllocation.pos() else cdData.record().position()

    fun openWebSectionsEditor(
        activity: Activity,
        titleResId: Int,
        sectionDescriptor: ContractDetails4SectionDescriptor,
    ) {
        // The editor receives the title as a resource id and the section as its server code name,
        // not the descriptor itself.
        val intent = Intent(activity, ContractDetails4WebSectionEditActivity::class.java)
        intent.putExtra("cylerel.activity.title", titleResId)
        intent.putExtra(
            "cylerel.contractdetails4.sectionId",
            sectionDescriptor.iServerCodeName(),
        )
        activity.startActivity(intent)
    }

    fun openCustomizeMetrics(activity: Activity, secTypeKey: String) {
        // Loads the current market-data panel layout for this security type and starts the column
        // chooser with it, keyed by the same type so the result applies to that type.
        val config = BaseLayoutManager.getMktDataPanelLayout(secTypeKey)
        WebAppColumnsChooserActivity.startActivityForResult(
            activity,
            config,
            secTypeKey,
            L.getString(R.string.CUSTOMIZE_METRICS),
        )
    }

    /**
     * Joins the generic close label and a long or short variant, chosen by the sign of the
     * position and formatted with the position. Privacy mode may mask the position. A negative
     * position picks CLOSE_POSITION_SHORT.
     */
    fun closePositionItemText(act: Activity, record: Record): String {
        return "${L.getString(R.string.CLOSE_POSITION)} ${
            L.getString(
                if (PositionUtils.positionLessThanZero(record)) R.string.CLOSE_POSITION_SHORT else R.string.CLOSE_POSITION_LONG,
                UIUtil.getTextInPrivacyModeIfNeeded(act, record.position()),
            )
        }"
    }

    /**
     * The preference is persisted and reported to telemetry before the legacy screen opens. The
     * cast needs a ContractDetailsActivity4 and throws for any other activity.
     */
    fun switchToLegacy(activity: Activity) {
        Config.showLegacyContractDetails(true)
        Control.instance().telemetryManager.onLegacyContractDetails(true)
        (activity as ContractDetailsActivity4).openLegacyContractDetails()
    }

    fun openTransactionsHistory(
        data: ContractDetailsData,
        record: Record,
        act: Activity,
    ) {
        // Opens the trades page filtered to this contract, with transparent set and not opened in
        // the root.
        val intent =
            OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES)
                .contractDetails(data.data())
                .conIdEx(record.conidExch())
                .symbol(data.symbol)
                .openInRoot(false)
                .transparent(true)
                .build(act)
        act.startActivity(intent)
    }
}
