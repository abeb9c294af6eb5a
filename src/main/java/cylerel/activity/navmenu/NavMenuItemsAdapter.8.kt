package cylerel.activity.navmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cylerel.activity.base.BaseActivity
import cylerel.app.R
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.fyi.TwsNotificationButton
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter

class NavMenuItemsAdapter(val m_activity: BaseActivity) : ExpandableAdapter() {

    /**
     * Must be assigned before any view holder is created, because every holder inflates its layout
     * from it in the constructor.
     */
    lateinit var m_layoutInflater: LayoutInflater

    var m_itemSelectedListener: OnItemSelectedListener? = null

    /**
     * The listener receives taps from the menu. Here only onChildItemClick is called, for
     * top-action slots that are not notifications.
     */
    interface OnItemSelectedListener {
        fun onChildItemClick(item: Any?)
        fun onTotalValueInfoIconClick()
        fun openUrl(url: String)
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action)
    }

    @Suppress("ViewHolder")
    inner class SessionPausedViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.paused_session, parent, false), this@NavMenuItemsAdapter) {
        val btnResume: Button = itemView.findViewById(R.id.btnResume)
        val tvReadOnlyMode: TextView = itemView.findViewById(R.id.tvReadOnlyMode)

        init {
            btnResume.setOnClickListener {
                // The callback is empty. The resume button only starts full authentication when
                // RoRwSwitchLogic decides it is needed.
                RoRwSwitchLogic.startFullAuthIfNeeded(m_activity) {
                    // Nothing to do once authentication has completed
                }
            }
        }

        override fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.dataHolder?.let {
                tvReadOnlyMode.text = it.caption()
            }
        }
    }

    @Suppress("ViewHolder")
    inner class SpacingViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.nav_menu_item_spacing, parent, false), this@NavMenuItemsAdapter) {
        /**
         * The spacer has no data to bind.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
        }
    }

    @Suppress("ViewHolder")
    inner class TopActionsViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.nav_menu_top_actions, parent, false), this@NavMenuItemsAdapter) {

        val m_action1Container: View = itemView.findViewById(R.id.action_1_container)
        val m_action1IconImage: ImageView = m_action1Container.findViewById(R.id.action_icon_image)
        val m_action1Text: TextView = m_action1Container.findViewById(R.id.action_text)
        val m_action1NotificationDot: View = m_action1Container.findViewById(R.id.notification_dot)
        val m_action1TwsNotificationButton: TwsNotificationButton = m_action1Container.findViewById(R.id.twsNotificationButton)

        val m_action2Container: View = itemView.findViewById(R.id.action_2_container)
        val m_action2IconImage: ImageView = m_action2Container.findViewById(R.id.action_icon_image)
        val m_action2Text: TextView = m_action2Container.findViewById(R.id.action_text)
        val m_action2NotificationDot: View = m_action2Container.findViewById(R.id.notification_dot)
        val m_action2TwsNotificationButton: TwsNotificationButton = m_action2Container.findViewById(R.id.twsNotificationButton)

        val m_action3Container: View = itemView.findViewById(R.id.action_3_container)
        val m_action3IconImage: ImageView = m_action3Container.findViewById(R.id.action_icon_image)
        val m_action3Text: TextView = m_action3Container.findViewById(R.id.action_text)
        val m_action3NotificationDot: View = m_action3Container.findViewById(R.id.notification_dot)
        val m_action3TwsNotificationButton: TwsNotificationButton = m_action3Container.findViewById(R.id.twsNotificationButton)

        val m_action4Container: View = itemView.findViewById(R.id.action_4_container)
        val m_action4IconImage: ImageView = m_action4Container.findViewById(R.id.action_icon_image)
        val m_action4Text: TextView = m_action4Container.findViewById(R.id.action_text)
        val m_action4NotificationDot: View = m_action4Container.findViewById(R.id.notification_dot)
        val m_action4TwsNotificationButton: TwsNotificationButton = m_action4Container.findViewById(R.id.twsNotificationButton)

        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item == null) {
                return
            }
            (item as NavMenuGeneralItem).apply {
                listOf(m_action1TwsNotificationButton, m_action2TwsNotificationButton, m_action3TwsNotificationButton, m_action4TwsNotificationButton).forEach {
                    // Padding on all four notification buttons is zeroed on every bind, including
                    // buttons in slots that stay unused.
                    it.setPadding(0, 0, 0, 0)
                }
                if (actions().size > 0) {
                    val action = actions()[0] as MenuItemDataHolder
                    // An action with aQaId "Notifications" shows the notification button instead
                    // of the icon. A tap anywhere in the slot is forwarded to that button.
                    m_action1TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action1IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action1TwsNotificationButton.updateNotificationButton()
                        m_action1Container.setOnClickListener { m_action1TwsNotificationButton.performClick() }
                    } else {
                        // Any action other than "Notifications" must supply a non-null srcResId,
                        // or this line throws.
                        m_action1IconImage.setImageResource(action.srcResId()!!)
                        m_action1Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action1Text.text = action.caption()
                    // Activation is shown per slot on the container, because setActivated on the
                    // whole row is a no-op.
                    m_action1Container.isActivated = action.isActivated(m_activity)
                    m_action1NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                }
                if (actions().size > 1) {
                    val action = actions()[1] as MenuItemDataHolder
                    m_action2TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action2IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action2TwsNotificationButton.updateNotificationButton()
                        m_action2Container.setOnClickListener { m_action2TwsNotificationButton.performClick() }
                    } else {
                        m_action2IconImage.setImageResource(action.srcResId()!!)
                        m_action2Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action2Text.text = action.caption()
                    m_action2Container.isActivated = action.isActivated(m_activity)
                    m_action2NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                }
                if (actions().size > 2) {
                    val action = actions()[2] as MenuItemDataHolder
                    m_action3TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action3IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action3TwsNotificationButton.updateNotificationButton()
                        m_action3Container.setOnClickListener { m_action3TwsNotificationButton.performClick() }
                    } else {
                        m_action3IconImage.setImageResource(action.srcResId()!!)
                        m_action3Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action3Text.text = action.caption()
                    m_action3Container.isActivated = action.isActivated(m_activity)
                    m_action3NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                } else {
                    m_action3Container.visibility = View.GONE
                }
                if (actions().size > 3) {
                    val action = actions()[3] as MenuItemDataHolder
                    m_action4TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action4IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action4TwsNotificationButton.updateNotificationButton()
                        m_action4Container.setOnClickListener { m_action4TwsNotificationButton.performClick() }
                    } else {
                        m_action4IconImage.setImageResource(action.srcResId()!!)
                        m_action4Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action4Text.text = action.caption()
                    m_action4Container.isActivated = action.isActivated(m_activity)
                    m_action4NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                } else {
                    m_action4Container.visibility = View.GONE
                }
            }
        }

        fun showRedDot(action: MenuItemDataHolder): Boolean {
            // A dot shows only when the count is present and is neither "" nor "0", and never for
            // the "Notifications" action, whose button carries its own indicator. So a count of
            // "3" shows the dot and "0" hides it.
            return action.counterAccessor()?.count() != "0" && action.counterAccessor()?.count() != "" && action.counterAccessor()?.count() != null && action.aQaId() != "Notifications";
        }

        /**
         * Left empty so the top-actions row as a whole never shows an activated state.
         */
        override fun setActivated(activated: Boolean) {
        }

        /**
         * If no listener is set, the click is ignored.
         */
        fun onChildItemClick(holder: MenuItemDataHolder) {
            m_itemSelectedListener?.onChildItemClick(holder)
        }
    }

}
