package cylerel.activity.navmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import control.AllowedFeatures
import cylerel.activity.base.BaseActivity
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.persistent.Config
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.util.BaseUIUtil
import lang.CL
import utils.allowWhatsNew

internal open class NavMenuItemsAdapter(activity: BaseActivity) : ExpandableAdapter() {
    private val m_activity = activity

    /**
     * Base row holder. The three resource-id methods are called while this class's properties
     * initialize, before any subclass state exists, so overrides must return constants only.
     */
    open inner class NavMenuItemBasicViewHolder(layoutRes: Int, parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        private val m_iconImage: ImageView = itemView.findViewById(iconImageResId())
        val m_itemText: TextView = itemView.findViewById(captionTextResId())
        val m_newBadge = itemView.findViewById<TextView?>(badgeResId())

        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item != null) {
                val generalItem = (item as NavMenuGeneralItem)
                m_itemText.text = generalItem.dataHolder?.caption()
                // A general item must carry a dataHolder: with none, the !! throws instead of
                // binding an empty row.
                val activated = (generalItem.dataHolder?.isActivated(m_activity))!!
                itemView.isActivated = activated
                generalItem.dataHolder?.let {
                    it.srcResId()?.let { src ->
                        m_iconImage.setImageResource(src)
                    }
                    // The selected icon replaces the default icon only for the activated row; the
                    // other rows keep srcResId.
                    if (activated) {
                        it.srcSelectedResId()?.let { srcSel ->
                            m_iconImage.setImageResource(srcSel)
                        }
                    }
                }
                itemView.setOnClickListener(this.getOnClickListener(generalItem))
                this.badgeProcessing(generalItem)
            }
        }

        open fun getOnClickListener(item: NavMenuGeneralItem?): View.OnClickListener? {
            return View.OnClickListener {
                if (item != null) {
                    val dataHolder = item.dataHolder
                    if (dataHolder != null) {
                        (dataHolder.counterAccessor() as? MenuItemDataHolder.BaseNewFeatureCounterAccessor?)?.markIntroAsDone()
                        m_itemSelectedListener?.onChildItemClick(dataHolder)
                    }
                }
            }
        }

        open fun badgeProcessing(item: NavMenuGeneralItem?) {
            m_newBadge?.takeIf { item != null }?.let { badge ->
                val dataHolder = item?.dataHolder
                // The badge shows whenever the accessor reports any count, even a zero one, or
                // whenever the feature flag forces badges on.
                BaseUIUtil.visibleOrGone(badge, null != dataHolder?.counterAccessor()?.count() || AllowedFeatures.s_forceNavMenuNewBadges.get())
            }
        }

        open fun badgeResId(): Int {
            return R.id.new_badge
        }

        open fun captionTextResId(): Int {
            return R.id.nav_text
        }

        open fun iconImageResId(): Int {
            return R.id.nav_icon_image
        }


    }

    inner class NavMenuItemFriendRefViewHolder(layoutRes: Int, parent: ViewGroup) : NavMenuItemBasicViewHolder(layoutRes, parent)

    /**
     * When no layout is passed, the row uses the basic counter layout.
     */
    open inner class PendingTasksViewHolder(parent: ViewGroup, integer: Int? = null) : NavMenuItemBasicViewHolder(integer ?: R.layout.nav_menu_item_basic_with_counter, parent) {
        override fun getOnClickListener(item: NavMenuGeneralItem?): View.OnClickListener? {
            return View.OnClickListener {
                val accessor = item?.dataHolder?.counterAccessor()
                (accessor as? MenuItemDataHolder.BaseNewFeatureCounterAccessor?)?.markIntroAsDone()
                if (item != null) {
                    val dataHolder = item.dataHolder
                    if (dataHolder != null) {
                        val intent = dataHolder.intent()
                        // The pending-tasks flag is put on the holder's intent before the listener
                        // is notified.
                        intent?.putExtra("PENDING_PORTAL_TASKS", true)
                        m_itemSelectedListener?.onChildItemClick(dataHolder)
                    }
                }
            }
        }

        override fun badgeProcessing(item: NavMenuGeneralItem?) {
            m_newBadge?.takeIf { item != null }?.let { badge ->
                val dataHolder = item?.dataHolder
                val count = (dataHolder?.counterAccessor()?.count())
                BaseUIUtil.visibleOrGone(badge, null != count || AllowedFeatures.s_forceNavMenuNewBadges.get())
                // When count is null the badge text is cleared, and the badge stays hidden unless
                // the flag forces it.
                badge.text = count
            }
        }
    }

    inner class ImpactPendingTasksViewHolder(parent: ViewGroup) : PendingTasksViewHolder(parent, R.layout.nav_menu_item_with_counter_impact) {
        private val detailsTV: TextView = itemView.findViewById(R.id.detailsTextView)

        override fun onBindViewHolder(item: NavMenuItem?) {
            // Super binds first, then the full caption moves to the details view and the main
            // caption is replaced by the short one. Reversing this order would leave the long
            // caption in the main view.
            super.onBindViewHolder(item)
            if (item != null) {
                val generalItem = (item as NavMenuGeneralItem)
                detailsTV.text = generalItem.dataHolder?.caption()
                m_itemText.text = generalItem.dataHolder?.shortCaption()
            }
        }

        override fun captionTextResId(): Int {
            return R.id.captionTextView
        }

        override fun iconImageResId(): Int {
            return R.id.iconImageView
        }
    }

    inner class ImpactFriendReferralViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.nav_menu_item_impact_refer_a_friend, parent, false), this@NavMenuItemsAdapter) {
        private val m_getText = itemView.findViewById<TextView>(R.id.get_text)

        override fun onBindViewHolder(item: NavMenuItem?) {
            // The item must be a non-null NavMenuGeneralItem, or this cast throws.
            itemView.setOnClickListener(this.getOnClickListener(item as NavMenuGeneralItem))
            m_getText.setText(if (AllowedFeatures.globalTrader()) R.string.GLOBAL_REFERRAL_FEE else R.string.IMPACT_REFERRAL_FEE)
        }

        private fun getOnClickListener(item: NavMenuGeneralItem): View.OnClickListener? {
            return View.OnClickListener {
                val dataHolder = item.dataHolder
                if (dataHolder != null) {
                    m_itemSelectedListener?.onChildItemClick(dataHolder)
                }
            }
        }
    }

    inner class LogoutViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(inflater.inflate(R.layout.nav_menu_item_logout, parent, false), adapter), OnDrawerStateChangedListener {
        /**
         * Taps on the row itself do nothing. Logout only runs from the button, which calls the
         * inherited handler directly.
         */
        override fun onItemClick() {}

        private val m_logoutBtn: Button = itemView.findViewById(R.id.logoutButton)

        private val m_privacyToggleBtn: CheckBox = itemView.findViewById(R.id.privacyModeToggleButton)

        private val m_privateHotkeyButton: View = itemView.findViewById(R.id.privateHotkeyButton)

        init {
            m_logoutBtn.setOnClickListener {
                super@LogoutViewHolder.onItemClick()
            }
            m_privateHotkeyButton.setOnClickListener(m_hotkeyListener)
            m_privacyToggleBtn.setOnClickListener {
                (m_activity as? BaseActivity?)?.togglePrivacyMode()
            }

            // Registers each holder so that drawer open and close refresh the privacy toggle while
            // the row is on screen.
            m_drawerStateChangedListeners.add(this)
        }

        override fun onBindViewHolder(item: NavMenuItem?) {
            updatePrivacyToggle()
        }

        override fun onDrawerStateChanged() {
            updatePrivacyToggle()
        }

        fun updatePrivacyToggle() {
            // The toggle shows only when privacy mode is enabled in Config. Its checked state
            // comes from the activity.
            val visible = Config.INSTANCE.privacyMode()
            BaseUIUtil.visibleOrGone(m_privacyToggleBtn, visible)
            (m_activity as? BaseActivity?)?.let {
                m_privacyToggleBtn.setChecked(it.privacyMode())
            }
        }
    }

    interface OnPauseListener {
        fun onPause()
    }

    interface OnDrawerClosedListener {
        fun onDrawerClosed()
    }

    interface OnDrawerStateChangedListener {
        fun onDrawerStateChanged()
    }

    interface OnItemSelectedListener {
        fun onChildItemClick(dataHolder: Any)
        fun openUrl(url: String)
        fun onTotalValueInfoIconClick() {}
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action) {}
    }

    /**
     * Holders use this only when they are built, which is after adapter construction, so its
     * position below the inner classes is harmless.
     */
    private val m_layoutInflater = LayoutInflater.from(activity)
    private var m_drawerStateChangedListeners = mutableListOf<OnDrawerStateChangedListener>()
    private var m_itemSelectedListener: OnItemSelectedListener? = null

    inner class NavMenuDeprecationBannerViewHolder(parent: ViewGroup) :
        MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
            m_layoutInflater.inflate(R.layout.nav_menu_deprecation_banner, parent, false),
            this@NavMenuItemsAdapter
        ) {
        private val tvDesc =
            itemView.findViewById<TextView>(R.id.tvDesc)
        private val ivClose =
            itemView.findViewById<ImageButton>(R.id.ivClose)
        private val btnAck =
            itemView.findViewById<Button>(R.id.btnAck)
        private val btnRestoreNavMenu =
            itemView.findViewById<Button>(R.id.btnRestoreNavMenu)

        init {
            // The dollar sign is escaped so Kotlin passes the literal ${mobileTws} tag instead of
            // interpolating it.
            tvDesc.text = CL.applyWhiteLabeledTags(L.getString(R.string.NAV_MENU_DEPRECATION_BANNER_DESC), "\${mobileTws}")
            btnAck.text =
                L.getString(if (allowWhatsNew()) R.string.LEARN_MORE_TITLE_CASE else R.string.GOT_IT)
        }
        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item != null) {
                // The listeners are set on every bind because each one captures the item currently
                // bound to this recycled view.
                btnAck.setOnClickListener {
                    dismissBanner(item, openLearnMore = allowWhatsNew())
                }
                ivClose.setOnClickListener {
                    dismissBanner(item)
                }
                btnRestoreNavMenu.setOnClickListener {
                    dismissBanner(item, restoreNavMenu = true)
                }
            }
        }

        fun dismissBanner(
            item: NavMenuItem,
            restoreNavMenu: Boolean = false,
            openLearnMore: Boolean = false
        ) {
            // The dismissed flag is persisted before the 500 ms fade starts. DismissBannerListener
            // then gets the item and the restore choice once the animation ends.
            Config.INSTANCE?.let {
                it.navMenuDeprecationBannerDismissed(true)
                itemView
                    .animate()
                    .alpha(0.0f)
                    .setDuration(500L)
                    .setListener(
                        DismissBannerListener(
                            this@NavMenuItemsAdapter,
                            item,
                            restoreNavMenu
                        )
                    )
            }
        }
    }
}
