/*
 * Builds the welcome screen view: sign-up, login and IbKey buttons, a logo arrangement for
 * GlobalTrader builds, and a ViewPager2 carousel. Button taps are forwarded to fragmentListener,
 * which the controller sets, and taps are ignored while it is null. A CarouselController is
 * created with each view and dropped in onDestroyViewGuarded. While it exists, it receives the
 * save and restore state calls. Which elements show depends on feature flags, white-labeling and
 * boolean resources.
 */
package cylerel.impact.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Space

import androidx.appcompat.content.res.AppCompatResources
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton

import control.AllowedFeatures
import control.Control

import cylerel.activity.ibkey.IbKeyBaseFragment
import cylerel.app.R
import cylerel.activity.login.LoginActLogic
import cylerel.shared.app.Analytics
import cylerel.shared.i18n.L
import cylerel.shared.util.BaseUIUtil

import lang.CL

class ImpactWelcomeFragment : IbKeyBaseFragment() {

    /**
     * Implemented by ImpactWelcomeController, which registers itself in initFragment.
     */
    interface OnWelcomeFragmentListener {
        fun onSignUpClicked(text: CharSequence)

        fun onLoginClicked()

        fun onIbKeyClicked()
    }

    /**
     * Non-null only between view creation and view destruction. The save and restore callbacks
     * skip it when it is null.
     */
    var carouselController: CarouselController? = null

    var fragmentListener: OnWelcomeFragmentListener? = null

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.impact_welcome_fragment, container, false)
        val globalTrader = AllowedFeatures.globalTrader()
        val whiteLabeled = Control.whiteLabeled()
        val cnBuild = AllowedFeatures.cnBuild()
        val signUp = v.findViewById<Button>(R.id.sign_up)
        // Sign-up is hidden entirely when allowSignUp rejects the cn-build and white-label
        // combination. On a tap, the button's current label is passed on so it can be logged.
        if (LoginActLogic.allowSignUp(cnBuild, whiteLabeled)) {
            signUp.visibility = View.VISIBLE
            signUp.setOnClickListener {
                if (fragmentListener != null) {
                    fragmentListener!!.onSignUpClicked(signUp.text)
                }
            }
        } else {
            signUp.visibility = View.GONE
        }
        val logIn = v.findViewById<View>(R.id.log_in_button)
        logIn.visibility = View.VISIBLE
        logIn.setOnClickListener {
            if (fragmentListener != null) {
                fragmentListener!!.onLoginClicked()
            }
        }
        val logo = v.findViewById<ImageView>(R.id.logo)
        // Logos and title spacers change only for GlobalTrader. Other builds keep the layout's
        // defaults.
        if (globalTrader) {
            val wlLogo = v.findViewById<View>(R.id.wl_logo)
            // A white-labeled build shows wl_logo unless carousel_full_graph_wl_logo is true. In
            // that case the standard logo is shown at the GlobalTrader width.
            if (Control.whiteLabeled() && !resources.getBoolean(R.bool.carousel_full_graph_wl_logo)) {
                logo?.visibility = View.GONE
                wlLogo?.visibility = View.VISIBLE
            } else {
                logo?.visibility = View.VISIBLE
                logo?.setImageResource(R.drawable.ib_logo)
                // The width is set on the params object the view already holds, so no reassignment
                // is made.
                val lp = logo?.layoutParams
                lp?.width = L.getDimensionPixels(R.dimen.globalTrader_welcome_logo_width)
                wlLogo?.visibility = View.GONE
            }
            // carousel_hide_logo overrides the choice above and hides both logos.
            if (resources.getBoolean(R.bool.carousel_hide_logo)) {
                logo?.visibility = View.GONE
                wlLogo?.visibility = View.GONE
            }
            val titleSpaceTop = v.findViewById<Space>(R.id.title_top_weighted)
            titleSpaceTop?.visibility = View.GONE
            val titleSpaceFix = v.findViewById<Space>(R.id.title_top_fix)
            titleSpaceFix?.visibility = View.GONE
        }
        val ibKey = v.findViewById<MaterialButton>(R.id.ib_key)
        // Without two-factor support, the IbKey button is hidden and gets no listener, label or
        // icon.
        if (AllowedFeatures.twoFactorAllowed()) {
            ibKey.setOnClickListener {
                if (fragmentListener != null) {
                    fragmentListener!!.onIbKeyClicked()
                }
            }
            updateIbKeyButton(ibKey)
        } else {
            BaseUIUtil.visibleOrGone(ibKey, false)
        }
        Analytics.logEventIfNeeded(Analytics.Event.WELCOME_SCREEN_OPEN)
        val indicator = v.findViewById<ViewPager2>(R.id.indicator)
        indicator.adapter = CarouselPagerAdapter(context, v)
        // Only the start of a user drag logs the interaction event. Programmatic page changes
        // settle without entering the dragging state.
        indicator.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(@ViewPager2.ScrollState state: Int) {
                if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                    Analytics.logEventIfNeeded(Analytics.Event.CAROUSER_INTERACTION)
                }
            }
        })
        // Receives the same savedInstanceState the view was created with, along with the pager
        // that already has its adapter.
        carouselController = CarouselController(v, indicator, savedInstanceState)
        return v
    }

    override fun onDestroyViewGuarded() {
        carouselController = null
        super.onDestroyViewGuarded()
    }

    /**
     * The label comes from the keyApp white-label tag, and the icon is sized to 1.2 times the text
     * size. For example, 40px text gives a 48px icon.
     */
    private fun updateIbKeyButton(ibKey: MaterialButton) {
        ibKey.text = CL.applyAllWhiteLabeledTags("\${keyApp}")
        val ibKeyIconRes =
            if (AllowedFeatures.globalTrader()) R.drawable.ib_key_icon else R.drawable.ic_impact_ib_key
        ibKey.icon =
            AppCompatResources.getDrawable(ibKey.context, ibKeyIconRes)
        ibKey.iconSize = (ibKey.textSize * 1.2f).toInt()
    }

    override fun onSaveInstanceGuarded(outState: Bundle) {
        super.onSaveInstanceGuarded(outState)
        // Carousel state is written after the base class has saved its own.
        if (carouselController != null) {
            carouselController!!.onSaveInstanceGuarded(outState)
        }
    }

    override fun onViewStateRestoredGuarded(savedInstanceState: Bundle?) {
        super.onViewStateRestoredGuarded(savedInstanceState)
        // Restoring follows the base class, in the same order as saving.
        if (carouselController != null) {
            carouselController!!.onViewStateRestoredGuarded(savedInstanceState)
        }
    }

}
