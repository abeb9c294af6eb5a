package cylerel.activity.navmenu

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.connection.util.BaseUtils
import control.Control
import control.LinksCache
import cylerel.activity.base.BaseActivity
import cylerel.app.R
import cylerel.shared.persistent.Config
import cylerel.shared.uar.UARDataManager
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.component.AccountChooserAdapter
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.LinksUtils
import utils.S

open class NavMenuItemsAdapter(val m_activity: BaseActivity, val m_navDrawer: NavigationDrawer, val m_hotkeyListener: View.OnClickListener) : ExpandableAdapter() {
    val m_layoutInflater: LayoutInflater = LayoutInflater.from(m_activity)

    val activity: BaseActivity
        get() = m_activity

    interface OnPauseListener {
        fun onPause()
    }

    fun onPause() {
        m_onPauseListeners.forEach {
            it.onPause()
        }
        // Listeners are notified once and then dropped, so a holder registered in its init only
        // hears the first pause after it is created.
        m_onPauseListeners.clear()
    }

    val m_onPauseListeners = mutableListOf<OnPauseListener>()

    fun onTwoFactorUrlClick(position: Int) {
        // -1 is RecyclerView's NO_POSITION
        if (position != -1) {
            // The item at this position must be a NavMenuTwoFactorItem, otherwise the cast throws.
            val item: BaseNavMenuTwoFactorItem = getData(position) as NavMenuTwoFactorItem
            val url = item.contentUrl
            if (url != null) {
                openUrl(url)
            } else {
                S.err("URL should be opened at TwoFactor menu item in NavMenu, but URL is null")
            }
        } else {
            S.err("URL should be opened at TwoFactor menu item in NavMenu, but item's position is NO_POSITION")
        }
    }

    override fun onViewAttachedToWindow(holder: MultiViewTypeAdapter.ViewHolder) {
        // The fragment is attached before the base class handles the attach.
        if (holder is WebAppViewHolder) {
            holder.attachFragment()
        }
        super.onViewAttachedToWindow(holder)
    }

    inner class AccountSelectorViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder(
            m_layoutInflater.inflate(R.layout.account_menu_account_selector, parent, false), this@NavMenuItemsAdapter), OnDrawerClosedListener, OnPauseListener {
        val accountSelectorContainer = itemView.findViewById<ViewGroup>(R.id.accChooserPanel)
        val tvSingleAccountId = itemView.findViewById<TextView>(R.id.tvSingleAccountNameOrId)
        val tvAccountCode = itemView.findViewById<TextView>(R.id.tvAccountCode)
        val accountMenuAccSelectorContainer = itemView.findViewById<ViewGroup>(R.id.accountMenuAccSelectorContainer)
        val hotKeysOpener = itemView.findViewById<View>(R.id.hotKeysOpener)
        val ivAccountVersion = itemView.findViewById<ImageView>(R.id.ivAccountVersion)
        var accountSelectorAdapter: AccountChooserAdapter? = null

        init {
            // Registration happens once per holder, at creation; rebinding a recycled holder does
            // not add it again.
            m_drawerClosedListeners.add(this)
            m_onPauseListeners.add(this)

            // White-labeled builds hide the version icon and skip the theme lookup.
            ivAccountVersion.isGone = Control.whiteLabeled()

            if (!Control.whiteLabeled()) {
                val typedValue = TypedValue()
                // The icon comes from a theme attribute, lite or pro, so each theme supplies its
                // own drawable.
                itemView.context.theme.resolveAttribute(if (Config.liteUser()) R.attr.lite_account_version_icon else R.attr.pro_account_version_icon, typedValue, true)
                ivAccountVersion.setImageResource(typedValue.resourceId)
            }
        }

        fun onBindViewHolder(item: NavMenuItem?) {
            // With no account both values fall back to "", so the equality check below hides the
            // account code.
            val accountCode = Control.instance().account()?.accountCode() ?: ""
            val account = Control.instance().account()?.account() ?: ""
            tvSingleAccountId.isVisible = Control.instance().allocatDataHolder().singleAccountSetup()
            tvSingleAccountId.text = account
            // The code is shown only when it differs from the account, e.g. "U123" vs "U123" hides
            // it.
            tvAccountCode.isGone = accountCode == account
            tvAccountCode.text = accountCode
            if (BaseUIUtil.s_isPrivateHotKeyManagerInaccessible) {
                hotKeysOpener.visibility = View.GONE
            } else {
                hotKeysOpener.setOnClickListener(m_hotkeyListener)
            }
            // Bind can run many times on one holder, so the chooser is paused before it is
            // resumed, which keeps each resume matched by a pause.
            unsetAccountSelector()
            setupAccountSelector()
        }

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        fun unsetAccountSelector() {
            accountSelectorAdapter?.onPause()
        }

        fun setupAccountSelector() {
            // The selector is clickable only in a multi-account setup; a single account shows its
            // id in tvSingleAccountId instead.
            accountMenuAccSelectorContainer.isClickable = (!Control.instance().allocatDataHolder().singleAccountSetup())
            if (!Control.instance().allocatDataHolder().singleAccountSetup()) { accountMenuAccSelectorContainer.setOnClickListener { accountSelectorAdapter?.accountChooser()?.showAllocationDialog() } }
            // The chooser adapter is created and added to the container only once per holder;
            // later binds only resume it.
            if (accountSelectorAdapter == null) {
                val adapter = AccountChooserAdapter.createCustomAccountChooserAdapter(itemView.context, R.layout.account_selector_account_menu, false, false, null)
                accountSelectorAdapter = adapter
                // The chooser drops its own touch events; the allocation dialog is opened from the
                // container's click listener instead.
                adapter.accountChooser()?.dropTouchEvents(true)
                adapter.addIntoContainer(accountSelectorContainer)
                adapter.onResume()
            } else {
                accountSelectorAdapter!!.onResume()
            }
        }

        override fun onDrawerClosed() {
            unsetAccountSelector()
        }

        override fun onPause() {
            unsetAccountSelector()
        }
    }

    interface OnDrawerClosedListener {
        fun onDrawerClosed()
    }

    var m_drawerClosedListeners = mutableSetOf<OnDrawerClosedListener>()

    fun setItemSelectedListener(v: OnItemSelectedListener) {
        m_itemSelectedListener = v
    }

    interface OnItemSelectedListener {
        fun onChildItemClick(item: Any?)
        fun onTotalValueInfoIconClick()
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action)
        fun openUrl(url: String)
    }

    var m_itemSelectedListener: OnItemSelectedListener? = null

    /**
     * The layout parameter lets subclasses inflate their own layout, which must keep the same view
     * ids; JvmOverloads also exposes the default to Java.
     */
    open inner class AccountMenuGeneralItemViewHolder @JvmOverloads constructor(parent: ViewGroup, layoutRes: Int = R.layout.account_menu_general_item) : MultiViewTypeAdapter.ViewHolder(m_layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val container = itemView.findViewById<ViewGroup>(R.id.container)
        val tvCounter = itemView.findViewById<TextView>(R.id.tvCounter)

        open fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    menuItem.srcResId()?.let { ivIcon.setImageResource(it.toInt()) }
                    tvTitle.text = BaseUtils.notNull(menuItem.shortCaption())
                    tvSubTitle.text = BaseUtils.notNull(menuItem.caption())
                    container.setOnClickListener { m_navDrawer.onItemClick(menuItem) }
                    tvCounter?.apply {
                        // The counter text is set only for a non-null count, and the counter is
                        // visible exactly when a count exists.
                        val count = menuItem.counterAccessor()?.count()?.also { text = it }
                        isVisible = count != null
                    }
                }
            }
        }

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }
    }

    inner class AccountMenuActionButtonsViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder(m_layoutInflater.inflate(R.layout.account_menu_horizontal_buttons, parent, false), this@NavMenuItemsAdapter) {

        val containerButton0 = itemView.findViewById<ViewGroup>(R.id.containerButton0)
        val containerButton1 = itemView.findViewById<ViewGroup>(R.id.containerButton1)
        val containerButton2 = itemView.findViewById<ViewGroup>(R.id.containerButton2)

        val ivButton0 = itemView.findViewById<ImageView>(R.id.ivButton0)
        val ivButton1 = itemView.findViewById<ImageView>(R.id.ivButton1)
        val ivButton2 = itemView.findViewById<ImageView>(R.id.ivButton2)

        val tvButton0 = itemView.findViewById<TextView>(R.id.tvButton0)
        val tvButton1 = itemView.findViewById<TextView>(R.id.tvButton1)
        val tvButton2 = itemView.findViewById<TextView>(R.id.tvButton2)

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        fun onBindViewHolder(item: NavMenuItem?) {
            // Missing keys give null holders, which hide the matching button.
            val childItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            setupItem(containerButton0, ivButton0, tvButton0, childItems["WITHDRAW_FUNDS"] as MenuItemDataHolder?)
            setupItem(containerButton1, ivButton1, tvButton1, childItems["CONVERT_CURRENCY"] as MenuItemDataHolder?)
            setupItem(containerButton2, ivButton2, tvButton2, childItems["CLOSE_ALL_POSITIONS"] as MenuItemDataHolder?)
        }

        fun setupItem(group: ViewGroup, imageView: ImageView, textView: TextView, holder: MenuItemDataHolder?) {
            // Items with a links descriptor start hidden and are configured only after their link
            // is confirmed; a null holder (a key missing from the map) stays hidden.
            group.isVisible = holder != null && holder.linksDescriptor == null
            if (holder != null) {
                val linksDescriptor = holder.linksDescriptor
                if (linksDescriptor != null) {
                    val linkType = linksDescriptor.linkType().linkType()
                    val linkId = linksDescriptor.linkId()
                    val linksList = LinksCache.instance().cache()[linkType] as List<*>?
                    if (linksList == null) {
                        UARDataManager.getOrRequestLinks(linkType, SetupItemCallback(linkType, linkId, this@NavMenuItemsAdapter, group, imageView, textView, holder))
                    } else if (LinksUtils.linksListContainsId(linksList, linkId)) {
                        setupItem2(group, imageView, textView, holder)
                    }
                } else {
                    setupItem2(group, imageView, textView, holder)
                }
            }
        }
    }

    inner class AccountMenuColorDotItemViewHolder(parent: ViewGroup) : AccountMenuGeneralItemViewHolder(parent, R.layout.account_menu_color_dot_item) {

        /**
         * requireViewById throws if the color-dot layout lacks this view, unlike the nullable
         * lookups above.
         */
        val vColorDot = itemView.requireViewById<View>(R.id.colorDot)

        /**
         * The base bind sets the icon, titles and counter first; the dot then mirrors whether a
         * count exists.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            super.onBindViewHolder(item)
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    vColorDot.isVisible = menuItem.counterAccessor()?.count() != null
                }
            }
        }

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }
    }

    inner class AccountMenuTopActionButtonViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder(m_layoutInflater.inflate(R.layout.account_menu_top_action_button, parent, false), this@NavMenuItemsAdapter) {
        val btnTopAction = itemView.findViewById<Button>(R.id.btnTopAction)

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    btnTopAction.setOnClickListener { m_navDrawer.onItemClick(menuItem) }
                    btnTopAction.text = menuItem.caption()
                }
            }
        }
    }
}
