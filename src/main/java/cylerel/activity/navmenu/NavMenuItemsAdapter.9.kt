package cylerel.activity.navmenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import cylerel.activity.base.BaseActivity
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment
import cylerel.app.R
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.ui.component.LinkTextView

open class NavMenuItemsAdapter : ExpandableAdapter() {

    class TwoFactorViewHolder(inflater: LayoutInflater, container: ViewGroup, adapter: SelectableAdapter) :
        MultiViewTypeAdapter.ViewHolder(inflater.inflate(R.layout.nav_menu_item_twofactor, container, false), adapter) {
        val iconIV: ImageView = itemView.findViewById(R.id.iconImageView)
        val contentTV: LinkTextView = itemView.findViewById(R.id.contentTextView)
        val primaryBtn: TextView = itemView.findViewById(R.id.primaryActionButton)
        val secondaryBtn: TextView = itemView.findViewById(R.id.secondaryActionButton)

        init {
            val constraintSet = ConstraintSet()
            constraintSet.load(itemView.context, R.layout.nav_menu_item_twofactor_constraints)
            constraintSet.applyTo(itemView as ConstraintLayout)
            itemView.setOnClickListener(null)
            // The owning adapter must be a NavMenuItemsAdapter, or the cast throws.
            val parentAdapter = m_adapter as NavMenuItemsAdapter
            // adapterPosition is read at click time, so rebinding to another row stays correct.
            contentTV.linkClickCallback({ -> parentAdapter.onTwoFactorUrlClick(adapterPosition) }, true)
            primaryBtn.setOnClickListener { parentAdapter.onTwoFactorActionClick(adapterPosition, true) }
            // With the primary button hidden, the secondary button shows the primary text, so it
            // reports a primary action.
            secondaryBtn.setOnClickListener { parentAdapter.onTwoFactorActionClick(adapterPosition, primaryBtn.visibility == View.GONE) }
        }

        override fun onBindViewHolder(item: Any?) {
            onBindViewHolder(item as NavMenuItem?)
        }

        fun onBindViewHolder(item: NavMenuItem?) {
            // A null or other item type throws here.
            val twoFAItem = item as NavMenuTwoFactorItem
            iconIV.setImageResource(twoFAItem.iconResId)
            iconIV.imageTintList = twoFAItem.iconTint
            contentTV.text = twoFAItem.contentText
            contentTV.stripUnderLines()
            // A secondaryBtnText of 0 means a single button; that button then shows
            // primaryBtnText.
            if (twoFAItem.secondaryBtnText != 0) {
                secondaryBtn.setText(twoFAItem.secondaryBtnText)
                primaryBtn.visibility = View.VISIBLE
                primaryBtn.setText(twoFAItem.primaryBtnText)
            } else {
                secondaryBtn.setText(twoFAItem.primaryBtnText)
                primaryBtn.visibility = View.GONE
            }
        }
    }

    interface OnPauseListener {
        fun onPause()
    }

    lateinit var m_layoutInflater: LayoutInflater
    lateinit var m_activity: BaseActivity
    lateinit var m_navDrawer: NavigationDrawer
    val m_onPauseListeners = mutableListOf<OnPauseListener>()

    inner class WebAppViewHolder(container: ViewGroup, val m_tag: String, val m_fragmentClass: Class<*>) : MultiViewTypeAdapter.ViewHolder(m_layoutInflater.inflate(R.layout.nav_menu_item_webapp, container, false), this@NavMenuItemsAdapter),
        OnPauseListener {
        var m_fragment: RestWebAppFragment? = null

        override fun onBindViewHolder(item: Any?) {
            onBindViewHolder(item as NavMenuItem?)
        }

        fun attachFragment() {
            // Creates the fragment at most once per attach and only while the start drawer is
            // visible; onPause clears it so the next attach builds a new one.
            if (m_fragment == null && m_navDrawer.drawerLayout().isDrawerVisible(Gravity.START)) {
                // m_fragmentClass needs a no-argument constructor and must extend
                // RestWebAppFragment, or this throws.
                m_fragment = m_fragmentClass.newInstance() as RestWebAppFragment
                // Commits synchronously and even after state is saved, so the fragment exists when
                // this returns.
                m_activity.supportFragmentManager.beginTransaction().replace(R.id.webapp_root, m_fragment!!, m_tag)
                    .commitNowAllowingStateLoss()
                // Registered so the adapter's pause handling removes the fragment.
                m_onPauseListeners.add(this)
            }
        }

        fun onBindViewHolder(item: NavMenuItem?) {
        }

        override fun onPause() {
            if (m_fragment != null) {
                m_activity.supportFragmentManager.beginTransaction().remove(m_fragment!!).commitNowAllowingStateLoss()
                m_fragment = null
            }
        }
    }

}
