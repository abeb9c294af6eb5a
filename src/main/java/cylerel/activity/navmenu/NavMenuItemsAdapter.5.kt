package cylerel.activity.navmenu

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import control.AllowedFeatures
import cylerel.activity.base.BaseActivity
import cylerel.activity.main.IAwayNavigationActivity
import cylerel.app.R
import cylerel.shared.activity.links.ILinksListProvider
import cylerel.shared.i18n.L
import cylerel.shared.ui.AccountAnnotateFieldUtil
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.util.BaseUIUtil

/**
 * The lateinit fields must be assigned before any view holder is created, because the inner
 * holders read them while constructing and binding.
 */
open class NavMenuItemsAdapter : ExpandableAdapter() {

    interface OnItemSelectedListener {
        fun onChildItemClick(item: Any)

        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action) {
            // NOOP
        }

        fun openUrl(url: String)

        fun onTotalValueInfoIconClick() {
            // NOOP
        }
    }

    private lateinit var m_activity: BaseActivity
    private var m_itemSelectedListener: OnItemSelectedListener? = null
    lateinit var m_layoutInflater: LayoutInflater
    private lateinit var m_navDrawer: NavigationDrawer
    private lateinit var m_hotkeyListener: View.OnClickListener

    inner class ExcessLiquidityViewHolder(parent: ViewGroup) : ViewHolder(m_layoutInflater.inflate(R.layout.nav_menu_item_ex_liq, parent, false)) {
        private val m_iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
        private val m_detailsTextView: TextView = itemView.findViewById(R.id.detailsTextView)

        override fun onBindViewHolder(item: NavMenuItem) {
            // Other item types leave the holder's views unchanged.
            if (item is NavMenuExcessLiquidityItem) {
                val annotateData = item.annotateData

                AccountAnnotateFieldUtil.applyAnnotation(
                    annotateData,
                    itemView,
                    m_iconImageView,
                    "SideMenu",
                    R.string.EXCESS_LIQUIDITY_FAQ_TITLE
                )

                // A null annotation subtitle falls back to the default low excess liquidity text.
                m_detailsTextView.text =
                    annotateData.subtitle()
                        ?: L.getString(R.string.IMPACT_LOW_EXCESS_LIQUIDITY_DEFAULT_SUBTITLE)
            }
        }
    }

    inner class DividerViewHolder(parent: ViewGroup) : ViewHolder(
        m_layoutInflater.inflate(
            R.layout.divider_with_vertical_spacing,
            parent,
            false
        )
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
            // A divider row click goes to the hotkey listener.
            itemView.setOnClickListener(m_hotkeyListener)
        }
    }

    inner class ExpandableViewHolder(parent: ViewGroup) : ViewHolder(
            m_layoutInflater.inflate(
                R.layout.nav_menu_item_expandable,
                parent,
                false
            )
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
            m_itemText.text = (item as NavMenuGeneralItem).dataHolder?.caption()
            // With no children the badge stays hidden. A grandchild with any non-null count,
            // including zero, shows it.
            val firstChild = item.children.firstOrNull()
            // The forced badge only applies when the first child is itself expandable
            val hasNew = (firstChild is NavMenuGeneralItem)
                    && (firstChild.expandChildren().any { it.counterAccessor()?.count() != null }
                    || AllowedFeatures.s_forceNavMenuNewBadges.get())
            BaseUIUtil.visibleOrGone(m_newBadge, hasNew)
        }

        private val m_itemText: TextView = itemView.findViewById(R.id.nav_text)
        private val m_newBadge: View = itemView.findViewById(R.id.new_badge)
    }

    open inner class ExpandedViewHolder(parent: ViewGroup) : ViewHolder(m_layoutInflater.inflate(R.layout.nav_menu_item_expand, parent, false)) {

        /**
         * The inflated layout's root must be a RecyclerView, or this cast throws.
         */
        private val m_recyclerView = itemView as RecyclerView
        val m_expandedAdapter = ExpandedItemAdapter()

        init {
            m_recyclerView.layoutManager = GridLayoutManager(m_activity, 3)
            m_recyclerView.adapter = m_expandedAdapter
        }

        override fun onBindViewHolder(item: NavMenuItem) {
            m_expandedAdapter.setData((item as NavMenuGeneralItem).expandChildren())
        }

        open fun onItemClick(item: MenuItemDataHolder) {
            m_itemSelectedListener?.onChildItemClick(item)
        }

        inner class ExpandedItemAdapter : RecyclerView.Adapter<ExpandedItemAdapter.ExpandedItemViewHolder>() {
            private var data: List<Any> = mutableListOf()

            /**
             * This keeps the given list itself and rebinds every cell.
             */
            fun setData(value: List<Any>) {
                data = value
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandedItemViewHolder {
                val expandedItem = m_layoutInflater.inflate(R.layout.nav_menu_action_item, parent, false)
                return ExpandedItemViewHolder(expandedItem)
            }

            inner class ExpandedItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val itemImage: ImageView = view.findViewById(R.id.action_icon_image)
                val itemText: TextView = view.findViewById(R.id.action_text)
                val newDotView: View = view.findViewById(R.id.notification_dot)

                /**
                 * Icon updates are posted to the image view's queue instead of being applied
                 * inside the observer callback.
                 */
                val iconObserver = Observer<Drawable?> { icon ->
                    itemImage.post {
                        itemImage.setImageDrawable(icon)
                    }
                }
            }

            override fun getItemCount(): Int {
                return data.size
            }

            override fun onBindViewHolder(holder: ExpandedItemViewHolder, position: Int) {
                // Every entry must be a MenuItemDataHolder, or this cast throws.
                val item = data[position] as MenuItemDataHolder

                val iconResId = item.srcResId()
                // A fixed icon resource wins. Only items without one observe a changing icon.
                if (iconResId != null) {
                    holder.itemImage.setImageResource(iconResId)
                } else {
                    item.observeIcon(holder.itemImage.context, holder.iconObserver)
                }
                holder.itemText.text = item.caption()
                holder.view.setOnClickListener {
                    // Called for action items
                    val counterAccessor = item.counterAccessor()
                    // The intro is marked done before the click is forwarded, so a later rebind
                    // can drop the dot.
                    if (counterAccessor is MenuItemDataHolder.BaseNewFeatureCounterAccessor) {
                        // New Feature have been clicked
                        counterAccessor.markIntroAsDone()
                    }
                    onItemClick(item)
                }
                // The dot shows for any non-null count, zero included, or when badges are forced.
                val counterApply = item.counterAccessor()?.count() != null || AllowedFeatures.s_forceNavMenuNewBadges.get()
                BaseUIUtil.visibleOrGone(holder.newDotView, counterApply)
                if (counterApply) {
                    // Forced badges always use the yellow dot, whatever the item's own background.
                    holder.newDotView.background = if (AllowedFeatures.s_forceNavMenuNewBadges.get()) L.getDrawable(R.drawable.nav_yellow_dot) else item.counterAccessor()?.background()
                }
            }
        }

    }

    inner class ExpandedIServerViewHolder(
        parent: ViewGroup,
        intent: Intent,
        private val m_helper: MenuExpandableLinksHelper
    ) : ExpandedViewHolder(parent), ILinksListProvider {
        init {
            // This runs after the parent constructor, so the expanded adapter already exists when
            // the helper starts.
            m_helper.init(this, intent.extras)
        }

        override fun onBindViewHolder(item: NavMenuItem) {
            // Remove all current items
            val generalItem = item as NavMenuGeneralItem
            // Children are rebuilt from scratch on every bind so repeated binds do not add
            // duplicates.
            generalItem.expandChildren().clear()

            // Add the static items known to the menu provider
            val allItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            // Static ids the menu provider does not know are skipped.
            for (itemId in m_helper.staticItems) {
                allItems[itemId]?.let {
                    generalItem.expandChildren().add(it)
                }
            }

            if (m_helper.showDynamicLinks()) {
                for (i in 0 until m_helper.adapterCount()) {
                    generalItem.expandChildren().add(
                        MenuItemDataHolder(
                            m_helper.getItem(i)?.header(),
                            null,
                            TwsMenuItemProvider.matchLinkItemToIcon(m_helper.getItem(i)?.id()),
                            orderIndex = i
                        )
                    )
                }
            }

            // The parent binds the grid only after the children list has been rebuilt.
            super.onBindViewHolder(item)
        }

        override fun onItemClick(item: MenuItemDataHolder) {
            val urlItemId = item.id
            // Items without an id go to the selection listener. Items with one open a link through
            // the helper.
            if (urlItemId == null) {
                super.onItemClick(item)
            } else {
                // Saving of the drawer layout's view state is turned off before the drawer closes.
                m_navDrawer.drawerLayout().setSaveEnabled(false)
                m_navDrawer.closeDrawer()
                val currentActivity = m_activity
                // For an away-navigation activity the link opens only inside its navigateAway
                // callback.
                if (currentActivity is IAwayNavigationActivity) {
                    currentActivity.navigateAway {
                        m_helper.openUrl(m_activity, m_helper.getItem(urlItemId))
                    }
                } else {
                    m_helper.openUrl(m_activity, m_helper.getItem(urlItemId))
                }
            }
        }

        override fun getActivity(): Activity {
            return m_activity
        }

        override fun hasBulletins(): Boolean {
            return if (activity is BaseActivity) m_activity.hasBulletins() else false
        }

        /**
         * This rebuilds the same entries as a bind, but into a new list. The item's own children
         * are left untouched and only the grid is refreshed.
         */
        override fun notifyChange() {
            val data = mutableListOf<Any>()
            val allItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            for (itemId in m_helper.staticItems) {
                allItems[itemId]?.let {
                    data.add(it)
                }
            }

            if (m_helper.showDynamicLinks()) {
                for (i in 0 until m_helper.adapterCount()) {
                    MenuItemDataHolder(
                        m_helper.getItem(i)?.header(),
                        null,
                        TwsMenuItemProvider.matchLinkItemToIcon(m_helper.getItem(i)?.id()),
                        orderIndex = i
                    ).run(data::add)
                }
            }
            m_expandedAdapter.setData(data)
        }
    }
}
