package cylerel.activity.navmenu

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import com.connection.util.BaseUtils
import control.Control
import control.LinksCache
import cylerel.activity.account.AccountActivity
import cylerel.activity.account.AccountFragment
import cylerel.activity.base.ActivityStackCollapser
import cylerel.activity.base.BaseActivity
import cylerel.app.Client
import cylerel.app.R
import cylerel.impact.navigation.HSBCDepositDialogFragment
import cylerel.impact.navigation.ImpactNavigationAccountSummaryItem
import cylerel.shared.app.HSBCFeatureManager
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.uar.UARDataManager
import cylerel.shared.uar.UserAccessRight
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.util.BaseUIUtil
import cylerel.util.UIUtil
import kotlin.math.roundToInt
import links.LinkType
import links.LinksDescriptor

// Adapter of the navigation drawer menu; the view holders below build its footer, account header
// and the HSBC and impact account summary rows.
open class NavMenuItemsAdapter internal constructor(
    val m_activity: BaseActivity,
    val m_navDrawer: NavigationDrawer,
    itemSelectedCallback: Consumer<NavMenuItem>?
) : ExpandableAdapter(itemSelectedCallback) {
    val m_hotkeyListener = HotkeyListener()
    /**
     * The header and account summary holders register here to be told when the drawer state
     * changes.
     */
    var m_drawerStateChangedListeners: MutableList<DrawerStateChangedListener> = ArrayList()
    val m_layoutInflater = LayoutInflater.from(m_activity)

    companion object

    inner class FooterViewHolder internal constructor(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder(
        m_layoutInflater.inflate(R.layout.nav_menu_footer, parent, false), this@NavMenuItemsAdapter
    ) {
        private val m_logoutBtn: Button = itemView.findViewById(R.id.logout_btn)

        override fun onBindViewHolder(item: NavMenuItem) {}

        init {
            // The logout click requests the dialog first and then closes the drawer.
            m_logoutBtn.setOnClickListener {
                m_activity.showDialog(3)
                m_navDrawer.closeDrawer()
            }
        }
    }

    inner class HeaderViewHolder internal constructor(parent: ViewGroup) : AccountViewHolder(
        m_layoutInflater.inflate(
            R.layout.nav_menu_header,
            parent,
            false
        ),
        this@NavMenuItemsAdapter,
        R.id.account_text,
        R.id.account_type_text,
        R.id.account_icon_readonly,
        R.id.ibkr_icon,
        R.drawable.readonly,
        0
    ) {
        private val m_ibIconPanel: View = itemView.findViewById(R.id.logo_company_container)
        private val m_ibTwsText: TextView = itemView.findViewById(R.id.ib_text)
        private val m_servicesButton: TextView = itemView.findViewById(R.id.servicesButton)
        private val m_ibIcon: ImageView = itemView.findViewById(R.id.ib_icon)
        private val m_simTradingSign: TextView =
            itemView.findViewById(R.id.sim_trading_sign) as TextView
        private val m_accountClickArea: LinearLayout = itemView.findViewById(R.id.account_click_area)
        private val m_accountMenuSwitchPanel: View =
            itemView.findViewById(R.id.new_account_menu_switch)
        private val m_accountMenuSwitch: SwitchCompat =
            m_accountMenuSwitchPanel.findViewById(R.id.item_switch)

        override fun onBindViewHolder(item: NavMenuItem) {
            // This holder registers for drawer state changes on each bind, before the account data
            // is bound.
            m_drawerStateChangedListeners.add(this)
            super.onBindViewHolder(item)
            IbKeyServicesFragment.updateServicesButton(m_servicesButton)
        }

        override fun checkTradingLogin() {
            super.checkTradingLogin()
            BaseUIUtil.setWatermark(m_simTradingSign)
        }

        init {
            m_ibIconPanel.setOnClickListener(m_hotkeyListener)
            m_accountClickArea.setOnClickListener {
                // Opening the account screen is skipped when it is already the current activity.
                // The drawer closes in both cases.
                if (!ActivityStackCollapser.isSameActivity(
                        m_activity,
                        AccountActivity::class.java
                    )
                ) {
                    val intent = Intent(m_activity, AccountActivity::class.java)
                    intent.putExtra("open_in_root", true)
                    m_navDrawer.navigateAway(AccountFragment::class.java, intent)
                }
                m_navDrawer.closeDrawer()
            }
            IbKeyServicesFragment.setupServicesButton(
                m_servicesButton,
                m_activity.supportFragmentManager
            )
            // With a white-labeled logo image, the app name text is shown next to it. Without one,
            // the default logo is used, the text is hidden and the icon width becomes wrap
            // content.
            if (Client.instance().whiteLabeledLogoImage() != null) {
                BaseUIUtil.visibleOrGone(m_ibTwsText, true)
                val appName = if (Control.whiteLabeled()) Control.getWhitelabeledAppName() else "Handy Trader"
                m_ibTwsText.text = appName
                if (Control.whiteLabeled() && Client.instance()
                        .whiteLabeledLogoImage() != null
                ) {
                    m_ibIcon.setImageBitmap(Client.instance().whiteLabeledLogoImage())
                }
            } else {
                m_ibIcon.setImageResource(R.drawable.ib_logo)
                BaseUIUtil.visibleOrGone(m_ibTwsText, false)
                run {
                    // This cast assumes the icon sits in a RelativeLayout. Any other parent would
                    // make it throw ClassCastException here.
                    val tempParams: ViewGroup.LayoutParams = m_ibIcon.layoutParams
                    val params = tempParams as RelativeLayout.LayoutParams
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    m_ibIcon.layoutParams = params
                }
            }
            // Switching to the legacy menu only takes effect once the activity is recreated, which
            // rebuilds the drawer.
            m_accountMenuSwitchPanel.setOnClickListener {
                m_accountMenuSwitch.toggle()
                UIUtil.switchToLegacyMenu(false)
                m_activity.recreate()
            }
        }
    }

    inner class HsbcAccountSummaryViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter
    ) : BaseImpactAccountSummaryViewHolder(inflater, parent, adapter) {
        init {
            // The holder registers for drawer state changes once, at construction.
            m_drawerStateChangedListeners.add(this)
            investedLabelTV.setText(R.string.IMPACT_NAVMENU_ACCOUNT_INVESTED_HSBC)
        }

        /**
         * The buying power row shows cashText. Label and value are hidden together when cashText
         * is null.
         */
        override fun bindBuyingPowerRow(data: ImpactNavigationAccountSummaryItem) {
            val isSet = BaseUtils.isNotNull(data.cashText)
            if (isSet) {
                buyingPowerValueTV.text = data.cashText
            }
            buyingPowerValueTV.visibility = if (isSet) View.VISIBLE else View.GONE
            buyingPowerLabelTV.visibility = if (isSet) View.VISIBLE else View.GONE
        }

        override fun depositButtonVisibility(): Boolean {
            return HSBCFeatureManager.isDepositButtonVisibleForHSBC()
        }

        override fun withdrawButtonVisibility(): Boolean {
            return HSBCFeatureManager.isWithdrawAllowedForHSBC()
        }

        /**
         * The HSBC summary never shows the secondary net liquidation label, the cash row or the
         * invested/cash chart.
         */
        override fun bindNetLiqLabelSecTV(
            netLiqLabelSecTV: View,
            data: ImpactNavigationAccountSummaryItem
        ) {
            netLiqLabelSecTV.visibility = View.GONE
        }

        override fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            defaultColor: Int,
            negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        ) {
            cashLabelTV.visibility = View.GONE
            cashValueTV.visibility = View.GONE
        }

        override fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndCashChartPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        ) {
            investedAndCashChartGroup.visibility = View.GONE
        }

        /**
         * Each button is wired only when its HSBC feature flag allows it. Clicking does nothing if
         * the matching menu item is missing from the provider.
         */
        override fun handleProdUser() {
            super.handleProdUser()
            val menuItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            if (HSBCFeatureManager.isWithdrawAllowedForHSBC()) {
                setupButtonByUAR(LinksDescriptor.FUND_WITHDRAW, withdrawButton)
                val withdrawal = menuItems["WITHDRAW_FUNDS"] as MenuItemDataHolder?
                withdrawButton.setOnClickListener {
                    if (null != withdrawal) m_navDrawer.onItemClick(withdrawal)
                }
            }
            if (HSBCFeatureManager.isDepositButtonVisibleForHSBC()) {
                // Without the FINANCIAL_INBOUND right, the deposit button opens the HSBC deposit
                // dialog instead of the deposit menu item.
                if (UARDataManager.checkPermission(UserAccessRight.FINANCIAL_INBOUND)) {
                    setupButtonByUAR(LinksDescriptor.FUND_DEPOSIT, depositButton)
                    val deposit = menuItems["DEPOSIT_FUNDS"] as MenuItemDataHolder?
                    depositButton.setOnClickListener {
                        if (null != deposit) m_navDrawer.onItemClick(deposit)
                    }
                } else {
                    depositButton.setOnClickListener {
                        HSBCDepositDialogFragment.Companion.showDialog(m_activity.supportFragmentManager)
                    }
                }
            }
        }

        /**
         * Links are requested only when the cache has no entry for this link type. If links are
         * already cached, nothing is done with the button here.
         */
        fun setupButtonByUAR(linksDescriptor: LinksDescriptor, button: Button) {
            val links = LinksCache.instance()
                .cache()[linksDescriptor.linkType().linkType()] as List<*>?
            if (links == null) {
                UARDataManager.getOrRequestLinks(
                    linksDescriptor.linkType().linkType(),
                    LinksCallback(button)
                )
            }
        }
    }

    inner class ImpactAccountSummaryViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter
    ) : BaseImpactAccountSummaryViewHolder(inflater, parent, adapter) {
        init {
            m_drawerStateChangedListeners.add(this)
        }

        override fun depositButtonVisibility(): Boolean {
            return UARDataManager.checkPermission(UserAccessRight.FINANCIAL_INBOUND)
        }

        override fun withdrawButtonVisibility(): Boolean {
            return UARDataManager.checkPermission(UserAccessRight.FINANCIAL_OUTBOUND)
        }

        override fun bindNetLiqLabelSecTV(
            netLiqLabelSecTV: View,
            data: ImpactNavigationAccountSummaryItem
        ) {
            // The secondary net liquidation label appears only for a known negative value. NaN and
            // non-negative values hide it.
            netLiqLabelSecTV.visibility =
                if (!java.lang.Double.isNaN(data.netLiquidationValue) && data.netLiquidationValue < 0) View.VISIBLE else View.GONE
        }

        override fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            defaultColor: Int,
            negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        ) {
            var cashColor = defaultColor
            val resId: Int
            // Only a known negative cash value switches to the alternate label and the negative
            // color. NaN or non-negative cash keeps the default label and color.
            if (!java.lang.Double.isNaN(data.cashValue) && data.cashValue < 0) {
                resId = R.string.IMPACT_NAVMENU_ACCOUNT_CASH_2
                cashColor = negativeColor
            } else {
                resId = R.string.PORTFOLIO_CASH_ROW_CASH
            }
            cashLabelTV.setText(resId)
            cashValueTV.setTextColor(cashColor)
            // When cashText is null the value view keeps whatever text it already held. Only its
            // label and color are updated.
            if (BaseUtils.isNotNull(data.cashText)) {
                cashValueTV.text = data.cashText
            }
        }

        override fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndCashChartPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        ) {
            // The chart is shown only when both values are known and non-negative. A NaN or
            // negative part would make the percentage meaningless, so the whole group is hidden
            // instead.
            if (!java.lang.Double.isNaN(data.investedValue) && data.investedValue >= 0
                && !java.lang.Double.isNaN(data.cashValue) && data.cashValue >= 0
            ) {
                investedAndCashChartGroup.visibility = View.VISIBLE
                val sum = data.investedValue + data.cashValue
                // Share of invested value in the total, rounded to a whole percent: invested 750
                // and cash 250 give 750 / 1000 * 100 = 75. A zero sum gives 0 directly, because 0
                // / 0 is NaN and roundToInt throws on NaN.
                investedAndCashChartPB.progress = if (sum == 0.0) 0 else
                    (data.investedValue / sum * 100).roundToInt()
            } else {
                investedAndCashChartGroup.visibility = View.GONE
            }
        }

        /**
         * Deposit and withdraw resolve their URL through the links service at click time, not when
         * the view is bound.
         */
        override fun handleProdUser() {
            super.handleProdUser()
            depositButton.setOnClickListener {
                AssoAuthenticator.requestUrlViaLinksAndProcess(
                    m_activity,
                    LinkType.ACCOUNT_DEPOSIT.linkType()
                )
            }
            withdrawButton.setOnClickListener {
                AssoAuthenticator.requestUrlViaLinksAndProcess(
                    m_activity,
                    LinkType.ACCOUNT_WITHDRAW.linkType()
                )
            }
        }
    }

}
