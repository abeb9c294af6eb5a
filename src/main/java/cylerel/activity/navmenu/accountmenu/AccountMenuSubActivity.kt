/*
 * Hosts one account menu sub-screen, chosen by a code name carried in the launching Intent.
 * createIntent writes the enum's codeName under a single extra key. createFragment and
 * onCreateGuarded each read that key back through getByCode, so both resolve to the same
 * SubScreenType. Each constant supplies its own title and fragment. A missing or unknown code
 * falls back to a placeholder screen with an empty title.
 */
package cylerel.activity.navmenu.accountmenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cylerel.activity.base.BaseSingleFragmentActivity
import cylerel.activity.navmenu.MenuExpandableLinksHelper
import cylerel.app.R
import cylerel.shared.activity.config.SettingsBuilder
import cylerel.shared.i18n.L
import java.util.ArrayList
import utils.S

class AccountMenuSubActivity : BaseSingleFragmentActivity<AccountMenuSubFragment>() {

    /**
     * codeName is the value carried in the Intent and need not match the constant name;
     * HelpAndFeedBack uses "HelpAndFeedback".
     */
    enum class SubScreenType(val codeName: String) {
        StatementsAndTax("StatementsAndTax") {
            override fun title(allowFeedback: Boolean) =
                L.getString(R.string.STATEMENTS_AND_TAX)

            override fun createFragment(): AccountMenuSubFragment {
                return AccountMenuStatementsTaxFragment()
            }
        },
        HelpAndFeedBack("HelpAndFeedback") {
            override fun title(allowFeedback: Boolean): String =
                if (allowFeedback) {
                    L.getString(R.string.HELP_AND_FEEDBACK)
                } else {
                    L.getString(R.string.HELP)
                }

            override fun createFragment(): AccountMenuSubFragment {
                return AccountMenuHelpFeedbackFragment()
            }
        },
        UnknownScreenType("Unknown") {
            override fun title(allowFeedback: Boolean) = ""

            override fun createFragment(): AccountMenuSubFragment {
                // Fallback fragment with an empty links type and no click handlers. When
                // preferences are built it only calls S.err and adds nothing, so the screen is
                // empty.
                return object : AccountMenuSubFragment() {
                    override fun linksType(): String = ""
                    override fun helper() = MenuExpandableLinksHelper()
                    override fun addPreferencesImpl(prefList: ArrayList<SettingsBuilder.PrefHolder>) {
                        S.err("Undefined sub screen for account menu")
                    }

                    override fun setClickListeners() {}
                    override fun layoutResId() = R.layout.simple_setting_fragment
                }
            }
        };

        abstract fun title(allowFeedback: Boolean): String
        abstract fun createFragment(): AccountMenuSubFragment

        companion object {
            fun getByCode(code: String?): SubScreenType {
                // Matching is exact. For example, getByCode("HelpAndFeedback") returns
                // HelpAndFeedBack, while getByCode(null) or getByCode("StatementsAndTax ") matches
                // nothing and returns UnknownScreenType.
                return SubScreenType.values().firstOrNull { it.codeName == code } ?: UnknownScreenType
            }
        }
    }

    companion object {
        private const val SUB_SCREEN_EXTRA = "SUB_SCREEN"

        fun createIntent(content: Context, screenType: SubScreenType): Intent {
            val intent = Intent(content, AccountMenuSubActivity::class.java)
            intent.putExtra(SUB_SCREEN_EXTRA, screenType.codeName)
            return intent
        }
    }

    override fun createFragment(): AccountMenuSubFragment {
        val screenType = SubScreenType.getByCode(intent.getStringExtra(SUB_SCREEN_EXTRA))
        return screenType.createFragment()
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        val screenType = SubScreenType.getByCode(intent.getStringExtra(SUB_SCREEN_EXTRA))
        // The title is set after super.onCreateGuarded. The safe calls skip wiring the back
        // navigation when the toolbar or its navigation view is absent.
        title = screenType.title(allowFeedback())
        twsToolbar?.navigationView?.setOnClickListener { onBackPressed() }
    }

    override fun allowShowNavMenu() = false
    override fun customTitleLayoutId() = R.layout.window_title_tws_settings
    override fun supportsTheming() = true
}
