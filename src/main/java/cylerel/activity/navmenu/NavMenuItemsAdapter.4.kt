package cylerel.activity.navmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import com.connection.util.BaseUtils
import control.Control
import cylerel.activity.base.BaseActivity
import cylerel.activity.ibkey.debitcard.BitmapFragment
import cylerel.activity.ibkey.debitcard.IbKeyCardAdapter
import cylerel.app.R
import cylerel.impact.navigation.ImpactNavigationAccountSummaryItem
import cylerel.impact.navigation.NavMenuBasicItem
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.ui.AccountAnnotateFieldUtil
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.ui.component.PrivacyModeTextView
import cylerel.shared.util.BaseUIUtil
import cylerel.util.UIUtil

class NavMenuItemsAdapter(
    val m_activity: BaseActivity,
    val m_layoutInflater: LayoutInflater,
    val m_navDrawer: NavigationDrawer
) : ExpandableAdapter() {

    interface OnDrawerStateChangedListener {
        fun onDrawerStateChanged()
    }

    interface OnItemSelectedListener {
        fun onTotalValueInfoIconClick()
        fun onChildItemClick(item: Any)
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action)

        fun openUrl(url: String)
    }

    var m_itemSelectedListener: OnItemSelectedListener? = null

    abstract inner class BaseAccountViewHolder(view: View, adapter: SelectableAdapter) :
        MultiViewTypeAdapter.ViewHolder(view, adapter), OnDrawerStateChangedListener {

        fun setupRoRwTransitionClickListener(accountIcon: View) {
            accountIcon.setOnClickListener { view ->
                val intent = UIUtil.createIntentWithStringExtra(
                    view.context,
                    SharedFactory.getClassProvider().fullAccessLoginActivity,
                    null,
                    null
                )
                // The extra travels with the login intent. The drawer is then told to navigate
                // away before its state saving is switched off and it is closed.
                intent.putExtra("no_collapse", "true")
                m_navDrawer.navigateAway(null, intent)
                // Turning off state saving stops the drawer layout from saving its own state, so
                // its open/closed position is not restored from saved state later.
                m_navDrawer.drawerLayout().setSaveEnabled(false)
                m_navDrawer.closeDrawer()
            }
        }

        // Skips reloading the image when the view already shows this resource
        fun updateImageResource(view: ImageView, tag: Int, resId: Int) {
            val currentTag = view.getTag(tag)
            // A missing tag or a non-Int tag always forces a reload. Only a matching Int resource
            // id skips the setImageResource call.
            if (currentTag !is Int || resId != currentTag) {
                view.setImageResource(resId)
                view.setTag(tag, resId)
            }
        }

        /**
         * Every drawer state change re-runs the subclass's trading login check.
         */
        override fun onDrawerStateChanged() {
            checkTradingLogin()
        }

        abstract fun checkTradingLogin()
    }

    /**
     * singleAccountSetup() picks the primary text view id here. It also decides whether a
     * secondary id is passed or 0 (multi-account). The init block reads it again to choose the
     * panel, so all three reads must agree for the layout to stay consistent.
     */
    abstract inner class BaseImpactAccountSummaryViewHolder(
        inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter
    ) : AccountViewHolder(
        inflater.inflate(R.layout.nav_menu_item_account_summary, parent, false),
        adapter,
        if (Control.instance().allocatDataHolder().singleAccountSetup())
            R.id.accountTextPrimarySingle
        else
            R.id.accountTextPrimary,
        if (Control.instance().allocatDataHolder().singleAccountSetup()) R.id.accountTextSecondary
        else 0,
        R.id.accountIcon,
        R.id.accountIbkrIcon,
        R.drawable.ic_impact_readonly,
        R.drawable.ic_impact_account_2
    ) {
        private val timeStampTV: TextView = itemView.findViewById(R.id.timeStamp)
        abstract fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        )

        abstract fun bindNetLiqLabelSecTV(labelView: View, data: ImpactNavigationAccountSummaryItem)
        private val netLiqLabelSecTV: View = itemView.findViewById(R.id.netLiqLabelSecondary)
        private val netLiqValueTV: PrivacyModeTextView = itemView.findViewById(R.id.netLiqValue)
        private val investedTV: PrivacyModeTextView =
            itemView.findViewById(R.id.investedValue)

        private val cashLabelTV: TextView = itemView.findViewById(R.id.cashLabel)
        abstract fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            cashValueDefaultTextColor: Int,
            m_negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        )

        private val cashValueTV: PrivacyModeTextView = itemView.findViewById(R.id.cashValue)

        private val cashOnHoldLabelTv: TextView = itemView.findViewById(R.id.cashOnHoldLabel)
        private val cashOnHoldValueTv: PrivacyModeTextView = itemView.findViewById(R.id.cashOnHoldValue)
        private val cashOnHoldWarning: ImageView = itemView.findViewById(R.id.cashOnHoldWarning)
        abstract fun depositButtonVisibility(): Boolean
        abstract fun withdrawButtonVisibility(): Boolean
        private val m_investedAndCashChartGroup: Group = itemView.findViewById(R.id.investedAndCashStackChartGroup)
        private val m_investedAndCashChartPB: ProgressBar = itemView.findViewById(R.id.investedAndCashStackChart)
        private val m_accountMetricsButton: ImageView = itemView.findViewById(R.id.accountMetrics)

        private val m_watermarkTV: TextView = itemView.findViewById(R.id.watermarkTextView)

        /**
         * Theme colors are resolved once per holder and handed to bindCashRow, so subclasses get
         * both the negative and the default text color without looking them up again.
         */
        private val m_negativeColor: Int = BaseUIUtil.getColorFromTheme(itemView.context, R.attr.negative)
        private val m_cashValueDefaultTextColor: Int =
            BaseUIUtil.getColorFromTheme(itemView.context, android.R.attr.textColorPrimary)

        private val m_singleAccountPanel: View = itemView.findViewById(R.id.single_account_panel)
        private val m_multiAccountPanel: View = itemView.findViewById(R.id.multi_account_panel)

        val investedLabelTV: TextView = itemView.findViewById(R.id.investedLabel)
        /**
         * requireViewById throws if the buying power views are missing from the layout. The
         * findViewById lookups above would yield null instead.
         */
        val buyingPowerLabelTV: TextView = itemView.requireViewById(R.id.buyingPowerLabel)
        val buyingPowerValueTV: PrivacyModeTextView =
            itemView.requireViewById(R.id.buyingPowerValue)
        val depositButton: Button = itemView.findViewById(R.id.depositButton)
        val withdrawButton: Button = itemView.findViewById(R.id.withdrawButton)

        init {
            val supportFragmentManager: FragmentManager = this@NavMenuItemsAdapter.m_activity.supportFragmentManager
            // This listener ignores the chosen account. It only exists so select() is called once
            // per holder at construction.
            object : AccountViewHolder.AccountChooseEventListener(supportFragmentManager) {
                override fun onAccountSelected(info: FinaticAccountInfo) {}
            }.apply { select() }
            BaseUIUtil.setWatermark(m_watermarkTV)
            val singleAccountSetup: Boolean = Control.instance().allocatDataHolder().singleAccountSetup()
            BaseUIUtil.visibleOrGone(m_singleAccountPanel, singleAccountSetup)
            BaseUIUtil.visibleOrGone(m_multiAccountPanel, !singleAccountSetup)
        }

        override fun onBindViewHolder(data: NavMenuItem) {
            super.onBindViewHolder(data)
            // This holder only binds ImpactNavigationAccountSummaryItem. Any other NavMenuItem
            // makes this cast throw.
            val ibData: ImpactNavigationAccountSummaryItem = data as ImpactNavigationAccountSummaryItem
            timeStampTV.text = ibData.timestamp
            bindNetLiqLabelSecTV(netLiqLabelSecTV, ibData)
            // A null netLiquidationText leaves the view with whatever text it already held. Its
            // visibility is never changed here.
            if (BaseUtils.isNotNull(ibData.netLiquidationText)) {
                netLiqValueTV.text = ibData.netLiquidationText
            }
            val showInvested: Boolean = BaseUtils.isNotNull(ibData.investedText)
            if (showInvested) {
                investedTV.text = ibData.investedText
            }
            // The label and value are always shown or hidden together, even when the text was not
            // updated.
            investedLabelTV.visibility = if (showInvested) View.VISIBLE else View.GONE
            investedTV.visibility = if (showInvested) View.VISIBLE else View.GONE
            bindCashRow(cashLabelTV, cashValueTV, m_cashValueDefaultTextColor, m_negativeColor, ibData)
            // When the row is shown, the warning icon's state is left to applyAnnotation. The else
            // branch hides all three views explicitly.
            if (BaseUtils.isNotEmptyNA(ibData.cashOnHoldText)) {
                cashOnHoldLabelTv.visibility = View.VISIBLE
                cashOnHoldValueTv.visibility = View.VISIBLE
                AccountAnnotateFieldUtil.applyAnnotation(
                    ibData.accountAnnotateData,
                    cashOnHoldWarning,
                    cashOnHoldWarning,
                    "AccountPage",
                    R.string.FUNDS_ON_HOLD_FAQ_TITLE
                )
                cashOnHoldValueTv.text = ibData.cashOnHoldText
            } else {
                cashOnHoldLabelTv.visibility = View.GONE
                cashOnHoldValueTv.visibility = View.GONE
                cashOnHoldWarning.visibility = View.GONE
            }
            bindBuyingPowerRow(ibData)
            bidInvestedAndCashChartGroup(m_investedAndCashChartGroup, m_investedAndCashChartPB, ibData)
            // The listener is read at click time, so a null m_itemSelectedListener makes the click
            // a no-op. The click handler is reset on every bind.
            m_accountMetricsButton.setOnClickListener {
                m_itemSelectedListener?.onTotalValueInfoIconClick()
            }
        }

        /**
         * The buying power row follows the same rule as invested: it is hidden as a pair when the
         * text is null.
         */
        open fun bindBuyingPowerRow(ibData: ImpactNavigationAccountSummaryItem) {
            val showBuyingPower: Boolean = BaseUtils.isNotNull(ibData.buyingPowerText)
            if (showBuyingPower) {
                buyingPowerValueTV.text = ibData.buyingPowerText
            }
            buyingPowerValueTV.visibility = if (showBuyingPower) View.VISIBLE else View.GONE
            buyingPowerLabelTV.visibility = if (showBuyingPower) View.VISIBLE else View.GONE
        }

        open fun handleProdUser() {}

        /**
         * Both buttons follow the subclass answers each time this runs. hideActionButtons below
         * ignores those answers.
         */
        fun handleActionButtonsVisibility() {
            depositButton.visibility = if (depositButtonVisibility()) View.VISIBLE else View.GONE
            withdrawButton.visibility = if (withdrawButtonVisibility()) View.VISIBLE else View.GONE
        }

        fun hideActionButtons() {
            depositButton.visibility = View.GONE
            withdrawButton.visibility = View.GONE
        }
    }

    class DebitCardViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter, bitmapFragment: BitmapFragment) : IbKeyCardAdapter.ViewHolder(inflater, parent, adapter, bitmapFragment)

    open class BasicViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter, variableLayoutRes: Int = R.layout.nav_menu_item_basic_impact) : MultiViewTypeAdapter.ViewHolder(inflater.inflate(variableLayoutRes, parent, false), adapter) {
        private val iconIV: ImageView = itemView.findViewById(R.id.iconImageView)
        val captionTV: TextView =
            itemView.findViewById(R.id.captionTextView)
        val detailsTV: TextView = itemView.findViewById(R.id.detailsTextView)

        override fun onBindViewHolder(data: NavMenuItem) {
            val basicItem: NavMenuBasicItem = data as NavMenuBasicItem
            // A null srcResId falls back to the help icon, so the icon view is never left unset.
            iconIV.setImageResource(
                basicItem.menuItemBasicHolder.srcResId() ?: R.drawable.ic_impact_help
            )
            captionTV.text = basicItem.menuItemBasicHolder.caption()
            val details: String? = basicItem.menuItemBasicHolder.details
            // A null details string hides the view. This resets recycled rows that earlier showed
            // details.
            if (details != null) {
                detailsTV.visibility = View.VISIBLE
                detailsTV.text = details
            } else {
                detailsTV.visibility = View.GONE
            }
        }
    }

    inner class CompleteApplicationViewHolder(parent: ViewGroup) :
        MultiViewTypeAdapter.ViewHolder(m_layoutInflater.inflate(R.layout.nav_menu_item_complete_application, parent, false), this@NavMenuItemsAdapter) {

        override fun onBindViewHolder(data: NavMenuItem) {

        }
    }

    companion object

}
