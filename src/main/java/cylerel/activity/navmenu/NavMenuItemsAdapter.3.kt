package cylerel.activity.navmenu

import account.Account

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.animation.addListener

import control.AllowedFeatures
import control.Control
import cylerel.activity.base.BaseActivity
import cylerel.activity.navmenu.accountmenu.AccountMenuAccountSummaryItem
import cylerel.app.Client
import cylerel.app.R
import cylerel.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import cylerel.shared.account.oe2.Oe2AccountSpinnerHolder
import cylerel.shared.persistent.Config
import cylerel.shared.ui.AccountAnnotateFieldUtil
import cylerel.shared.ui.CheckableImageView
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.ui.component.PrivacyModeTextView
import cylerel.shared.util.BaseUIUtil

open class NavMenuItemsAdapter(
    activity: BaseActivity,
    navigationDrawer: NavigationDrawer
) : ExpandableAdapter<NavMenuItem>() {

    companion object

    val m_layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    val m_activity: BaseActivity = activity

    val m_navDrawer: NavigationDrawer = navigationDrawer


    inner class AccountSummaryViewHolder(parent: ViewGroup): MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.account_summary, parent, false), this@NavMenuItemsAdapter) {
        val m_netLiq = setUpItem(R.id.net_liq_element)
        val m_buyingPower = setUpItem(R.id.buying_power_element)
        val m_totalCash = setUpItem(R.id.total_cash_element)
        val m_dailyPnl = setUpItem(R.id.daily_pnl_element)
        val m_linearLayout: LinearLayout? = itemView.findViewById(R.id.summary_element_linearlayout)
        val m_privacyModeButton: CheckableImageView = itemView.findViewById(R.id.privacy_mode_icon)
        val m_progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        var isFOHAdded = false

        /**
         * Inflated without attaching to the parent. The funds-on-hold row stays detached until a
         * non-blank value first arrives.
         */
        val m_fundsOnHold = m_layoutInflater.inflate(R.layout.account_summary_element, parent, false)?.let { Triple(it, it.findViewById<TextView>(R.id.data), it.findViewById<ImageView>(R.id.warning)) }

        /**
         * Returns null when the layout has no view with this id, so every summary row is optional
         * and is touched only through a safe call.
         */
        fun setUpItem(id: Int): Triple<View, TextView, ImageView>? {
            return itemView.findViewById<View>(id)?.let { Triple(it, it.findViewById(R.id.data), it.findViewById<ImageView>(R.id.warning)) }
        }

        override fun onBindViewHolder(item: NavMenuItem?) {
            val summaryItem = item as? AccountMenuAccountSummaryItem

            // Collapse only while the loading spinner is still showing, so a summary that already
            // displayed data is not animated away. The spinner is hidden first, so later binds
            // skip this branch.
            if(summaryItem != null && summaryItem.shouldBeClosed == true && m_progressBar.visibility == View.VISIBLE) {
                m_progressBar.visibility = View.GONE
                animateToHeight(itemView, 0)
            } else if (summaryItem != null && summaryItem.shouldBeClosed == false) {
                m_netLiq?.let {
                    // Labels are set only while the spinner is visible, meaning data has not been
                    // shown yet. Once data is shown, later binds update just the values.
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.NET_LIQ_VALUE
                    )
                    it.second.text = summaryItem.netLiquidation
                    AccountAnnotateFieldUtil.applyAnnotation(
                        summaryItem.netLiqAnnotateData(),
                        it.first,
                        it.third,
                        "Portfolio",
                        null
                    )
                }
                m_buyingPower?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.BUYING_POWER
                    )
                    it.second.text = summaryItem.buyingPower
                    // Buying power carries no annotation: the warning icon is hidden and the row
                    // is disabled with no click handler.
                    it.third.visibility = View.GONE
                    it.first.isEnabled = false
                    it.first.setOnClickListener(null)
                }
                m_totalCash?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.TOTAL_CASH
                    )
                    it.second.text = summaryItem.cash
                    AccountAnnotateFieldUtil.applyAnnotation(
                        summaryItem.cashAnnotateData(),
                        it.first,
                        it.third,
                        "Portfolio",
                        null
                    )
                }
                m_dailyPnl?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.DAILY_P_L
                    )
                    it.second.setTextColor(
                        BaseUIUtil.getMarketTextColor(
                            summaryItem.dailyPnl,
                            it.second.context
                        )
                    )
                    // A "+" is added only to a non-blank value that is not down. For example
                    // "12.50" shows as "+12.50", while a value that is down, or a null or blank
                    // one, is shown as is.
                    var dailyPnl = summaryItem.dailyPnl
                    it.second.text =
                        if (dailyPnl.isNullOrBlank() || BaseUIUtil.isMarketValueDown(summaryItem.dailyPnl)) dailyPnl
                        else "+${dailyPnl}"
                    // Clears any annotation, so the daily P&L row never shows a warning or opens
                    // anything.
                    AccountAnnotateFieldUtil.applyAnnotation(null, it.first, it.third, null, null)
                }
                m_fundsOnHold?.let { group ->
                    if(!summaryItem.fundsOnHoldValue.isNullOrBlank()) {
                        // Guards against adding the same view to the layout twice, since
                        // onBindViewHolder runs on every refresh.
                        if(!isFOHAdded) {
                            // Without a buying power row the funds-on-hold row is never added, and
                            // the add is retried on the next bind.
                            m_buyingPower?.first?.let {
                                setFixedText(group.first, R.string.FUNDS_ON_HOLD)
                                val height = it.height
                                // The buying power height is the target for the grow animation. A
                                // height of 0 means layout has not run yet, so the row is added at
                                // its natural size with no animation.
                                if (height > 0) {
                                    group.first.layoutParams.let { params ->
                                        params.height = 0
                                        group.first.layoutParams = params
                                        m_linearLayout?.addView(group.first)
                                        animateToHeight(group.first, height)
                                    }
                                } else {
                                    m_linearLayout?.addView(group.first)
                                }
                                isFOHAdded = true
                            }
                        }
                        group.second.text = summaryItem.fundsOnHoldValue
                        AccountAnnotateFieldUtil.applyAnnotation(
                            summaryItem.fundsOnHoldAnnotateData(),
                            group.first,
                            group.third,
                            "Portfolio",
                            null
                        )
                    }
                }
                // Any non-empty field counts as data, a whitespace-only string included. With no
                // data the rows are hidden and the spinner shown, and this spinner state drives
                // the label and collapse checks above.
                if(!isDataProvided(summaryItem)) {
                    m_linearLayout?.visibility = View.INVISIBLE
                    m_netLiq?.first?.visibility = View.INVISIBLE
                    m_progressBar.visibility = View.VISIBLE
                } else {
                    m_linearLayout?.visibility = View.VISIBLE
                    m_netLiq?.first?.visibility = View.VISIBLE
                    m_progressBar.visibility = View.GONE
                }
            }
            // Runs on every bind, whatever the item type and including the collapse branch.
            activity.setupPrivacyMode(true, m_privacyModeButton)
        }

        fun setFixedText(baseView: View, id: Int) {
            baseView.findViewById<TextView>(R.id.label_fixed).setText(id)
        }

        fun animateToHeight(view: View, finalHeight: Int) {
            // Starts from the current measured height, so a view that was never laid out animates
            // from 0.
            val animator = ValueAnimator.ofInt(view.height, finalHeight)
            animator.addUpdateListener { animation: ValueAnimator ->
                (animation.animatedValue ?: return@addUpdateListener).let {
                    // The cast holds because the animator was built with ofInt.
                    val value = it as Int;
                    view.layoutParams.let { params ->
                        params.height = value
                        view.layoutParams = params
                    }
                }
            }
            // Once collapsed, take the view out of the layout
            if(finalHeight == 0) animator.addListener(onEnd = { view.visibility = View.GONE })
            // 350 ms.
            animator.duration = 350
            animator.start()
        }

        fun isDataProvided(item: AccountMenuAccountSummaryItem): Boolean =
            !item.netLiquidation.isNullOrEmpty()
                    || !item.buyingPower.isNullOrEmpty()
                    || !item.cash.isNullOrEmpty()
                    || !item.dailyPnl.isNullOrEmpty()
                    || !item.fundsOnHoldValue.isNullOrEmpty()
    }

    abstract inner class AccountViewHolder(content: View,
                                                   adapter: SelectableAdapter,
                                                   accountTvId: Int,
                                                   accountTypeTvId: Int,
                                                   val m_accountIconIvId: Int,
                                                   val m_ibkrIvId: Int,
                                                   val readOnlyDrawableId: Int,
                                                   @JvmField val readWriteDrawableId: Int
                                                   ): BaseAccountViewHolder(content, adapter) {
        val m_accountTV: PrivacyModeTextView = itemView.findViewById(accountTvId)
        val m_accountTypeTV: TextView? = itemView.findViewById(accountTypeTvId)
        val m_accountIconIV: ImageView = itemView.findViewById(m_accountIconIvId)
        val m_ibkrIV: ImageView = itemView.findViewById(m_ibkrIvId)

        /**
         * The click listener is attached once here. Whether it reacts is decided on each bind
         * through isClickable in checkTradingLogin.
         */
        init {
            setupRoRwTransitionClickListener(m_accountIconIV)
        }

        /**
         * Evaluated once per holder. A value of 0 means no icon, and onBindViewHolder then hides
         * the view.
         */
        val m_ibkrDrawableId = if (Config.liteProIconAllowed() && !Control.whiteLabeled()) BaseUIUtil.getLiteProImage(content.context) else 0

        override fun onBindViewHolder(item: NavMenuItem?) {
            if (AllowedFeatures.impactBuild()) {
                // With more than one account, tapping the panel opens the account chooser and the
                // spinner arrow is shown. With a single account the arrow is hidden.
                if (!Control.instance().allocatDataHolder().singleAccountSetup()) {
                    itemView.findViewById<View>(R.id.accountPanel).setOnClickListener {
                        Oe2AccountBottomSheetDialogFragment.showSystemAccountChooser(m_activity.supportFragmentManager)
                    }
                    itemView.findViewById<View>(R.id.SpinnerAccount)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.SpinnerAccount)?.visibility = View.GONE
                }
            }
            updateImageResource(m_ibkrIV, m_ibkrIvId, m_ibkrDrawableId)
            BaseUIUtil.visibleOrGone(m_ibkrIV, m_ibkrDrawableId != 0)
            checkTradingLogin()
        }

        override fun checkTradingLogin() {
            val isReadOnlyPaidUser = Client.instance().isReadOnlyPaidUser
            // A drawable id of 0 hides the icon in the next two lines.
            val readOnlyRWImageId = if (isReadOnlyPaidUser) readOnlyDrawableId else readWriteDrawableId
            updateImageResource(m_accountIconIV, m_accountIconIvId, readOnlyRWImageId)
            BaseUIUtil.visibleOrGone(m_accountIconIV, readOnlyRWImageId != 0)
            // The icon reacts to taps only for a read-only paid user.
            m_accountIconIV.isClickable = isReadOnlyPaidUser
            val currentAccount: Account? = Control.instance().account()
            Oe2AccountSpinnerHolder.updateAccountLabels(m_accountTypeTV, m_accountTV, currentAccount, null, AllowedFeatures.limitedNavigation())
            // Forces a new measure, because the account label text may have changed length.
            m_accountTV.requestLayout()
        }
    }

    inner class AllBalancesViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.all_balances, parent, false), this@NavMenuItemsAdapter) {
        override fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let {
                it.dataHolder?.let {
                    // The click listener is wired only when the item is a NavMenuGeneralItem with
                    // a non-null dataHolder.
                    dataHolder -> itemView.setOnClickListener { m_navDrawer.onItemClick(dataHolder) }
                }
            }
        }
    }

}
