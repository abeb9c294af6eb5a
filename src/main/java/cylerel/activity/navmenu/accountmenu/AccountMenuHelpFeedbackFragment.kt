/*
 * Builds the help and feedback preference screen: a help category filled from the link list of the
 * links type chosen here, then a feedback category whose items depend on feature and user checks.
 * The keys added in addPreferencesImpl are the ones setClickListeners looks up, so the two must
 * stay in step. A key that was never added finds no preference and gets no listener. onViewCreated
 * separately shows or hides the rating component in the layout.
 */
package cylerel.activity.navmenu.accountmenu

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import control.Control
import cylerel.activity.base.BaseActivity
import cylerel.activity.navmenu.HelpListMenuExpandableHelper
import cylerel.activity.rating.RatingActivity
import cylerel.activity.melneno.restapiwebapp.uservoice.UserVoiceActivity
import cylerel.app.Client
import cylerel.app.R
import cylerel.shared.activity.config.SettingsBuilder
import cylerel.shared.app.BaseClient
import cylerel.shared.i18n.L
import cylerel.shared.intro.FeedbackUtils
import cylerel.shared.persistent.UserPersistentStorage
import cylerel.shared.util.BaseUIUtil
import java.util.ArrayList
import links.LinkType

class AccountMenuHelpFeedbackFragment : AccountMenuSubFragment() {

    override fun linksType(): String {
        // White-labeled builds use the fixed "private_label" link type instead of the standard
        // about links.
        return if (Control.whiteLabeled()) "private_label" else LinkType.ABOUT_NEW.linkType()
    }

    override fun helper() = HelpListMenuExpandableHelper()

    override fun addPreferencesImpl(prefList: ArrayList<SettingsBuilder.PrefHolder>) {
        val helpItems = ArrayList<SettingsBuilder.PrefHolder>()
        addItemsFromLinks(helpItems)

        // An empty help category is left out, so no header appears with nothing under it.
        if (helpItems.isNotEmpty()) {
            val helpCategory = SettingsBuilder.PrefHolder(
                "", L.getString(R.string.HELP), null, null, R.layout.settings_category, SettingsBuilder.SettingType.CATEGORY
            )
            helpCategory.m_childPrefs = helpItems
            prefList.add(helpCategory)
        }

        val allowFeedback = allowFeedback()
        val allowRatingSolicitation = FeedbackUtils.allowRatingSolicitation()
        // Returning here drops the whole feedback category. Past this point the header is added no
        // matter how many items the checks below produce.
        if (!allowFeedback && !allowRatingSolicitation) {
            return
        }

        val feedbackHeader = SettingsBuilder.PrefHolder(
            "", L.getString(R.string.FEEDBACK), null, null, R.layout.settings_category, SettingsBuilder.SettingType.CATEGORY
        )

        val feedbackItems = ArrayList<SettingsBuilder.PrefHolder>()

        if (allowFeedback) {
            feedbackItems.add(
                SettingsBuilder.PrefHolder(
                    "SEND_FEEDBACK",
                    L.getString(R.string.SEND_FEEDBACK),
                    R.drawable.ic_feedback,
                    SettingsBuilder.SettingType.TINTED
                )
            )
        }

        // The beta tester entry needs rating solicitation and is skipped on devices that
        // BaseUIUtil.isAmazonDevice reports.
        if (allowRatingSolicitation && !BaseUIUtil.isAmazonDevice()) {
            feedbackItems.add(
                SettingsBuilder.PrefHolder(
                    "BETA_TESTER",
                    L.getString(R.string.BETA_TESTER),
                    R.drawable.ic_beta,
                    SettingsBuilder.SettingType.TINTED
                )
            )
        }

        // A demo user with feedback allowed gets no feature request entry, only send feedback and
        // possibly beta tester.
        if (allowFeedback && !BaseClient.instance().isDemoUser) {
            feedbackItems.add(
                SettingsBuilder.PrefHolder(
                    "REQUEST_A_FEATURE",
                    L.getString(R.string.REQUEST_A_FEATURE),
                    R.drawable.ic_feature_request,
                    SettingsBuilder.SettingType.TINTED
                )
            )
        }

        feedbackHeader.m_childPrefs = feedbackItems
        prefList.add(feedbackHeader)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must contain this component, or the non-null assertion throws. Its visibility
        // follows the same rating flag that gates the beta tester entry.
        val ratingComponent = view.findViewById<View>(R.id.enjoying_the_app_component)!!
        if (FeedbackUtils.allowRatingSolicitation()) {
            ratingComponent.visibility = View.VISIBLE
            ratingComponent.setOnClickListener {
                // activity is null once the fragment is detached, so a late click starts nothing.
                activity?.run {
                    startActivity(BaseUIUtil.createIntent(context, RatingActivity::class.java))
                }
            }
        } else {
            ratingComponent.visibility = View.GONE
        }
    }

    override fun setClickListeners() {
        setClicksFromLinks()
        findPreference<Preference>("SEND_FEEDBACK")?.setOnPreferenceClickListener {
            // The feedback flag is stored before the form opens, and it is stored even when
            // activity is null and no form opens.
            UserPersistentStorage.instance().userGaveFeedback(true)
            // The host activity is cast to BaseActivity, so this fragment must be hosted by one.
            activity?.let { (it as BaseActivity<*>).getOrCreateFeedbackLogic().startFeedbackForm("Navigation Menu") }
            true
        }
        findPreference<Preference>("BETA_TESTER")?.setOnPreferenceClickListener {
            // Opens the testing page through the client, then sends "BETA" with sendLogToServer.
            // Each listener returns true to mark the click handled.
            Client.instance().openUrl("https://play.google.com/apps/testing/cylerel.app", false)
            FeedbackUtils.sendLogToServer("BETA")
            true
        }
        findPreference<Preference>("REQUEST_A_FEATURE")?.setOnPreferenceClickListener {
            activity?.run {
                startActivity(UserVoiceActivity.prepareStartIntent(this))
            }
            true
        }
    }

    override fun layoutResId() = R.layout.account_menu_help_feedback_fragment
}
