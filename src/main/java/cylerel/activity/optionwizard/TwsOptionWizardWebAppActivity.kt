/*
 * Adapts the generic option wizard web-app activity with its own toolbar text colour and title
 * layout. Market data is limited to the symbol and security type, and configuration items appear
 * only when feedback is allowed. Its option chain intent uses regular-mode combo parameters built
 * from a Record. The companion builds the explicit start intent from OptionsWizardParams.
 */
package cylerel.activity.optionwizard

import android.content.Context
import android.content.Intent

import control.Record

import cylerel.app.R
import cylerel.impact.options.wizard.OptionWizardWebAppActivity
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.options.OptionsUtils
import cylerel.shared.options.OptionsWizardParams
import cylerel.shared.ui.TwsToolbar

import mktdata.FlagsHolder
import mktdata.MktDataField

class TwsOptionWizardWebAppActivity : OptionWizardWebAppActivity() {


    /**
     * The !! throws if twsToolbar is still null, so this must run only after the toolbar exists.
     */
    override fun toolbarHolder(): OptionWizardWebAppActivity.ToolbarHolder = TwsToolbarHolder(twsToolbar!!, context)

    override fun optionChainFlags(): FlagsHolder {
        return FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE)
    }

    /**
     * Config items are shown exactly when allowFeedback() returns true.
     */
    override fun configItemsPresent(): Boolean {
        return allowFeedback()
    }

    /**
     * The chosen record and true go into regular-mode combo start parameters, and the options
     * helper turns them into the chain intent.
     */
    override fun optionChainIntent(record: Record): Intent {
        return SharedFactory.getOptionsHelper().getOptionChainIntent(
                context,
                OptionsUtils.ComboWebAppStartParams.prepareParamsRegularMode(
                        record, true
                )
        )
    }

    override fun customTitleLayoutId(): Int {
        return R.layout.window_title_option_wizard
    }

    class TwsToolbarHolder(twsToolbar: TwsToolbar, ctx: Context?) : OptionWizardWebAppActivity.ToolbarHolder(twsToolbar, ctx) {

        override fun textColorAttrId(): Int {
            return R.attr.secondary_text_header
        }
    }

    companion object {
        @JvmStatic
        fun getStartActivityIntent(context: Context, params: OptionsWizardParams) = Intent().apply {
            putExtra("cylerel.activity.conidExchange", params.conidex)
            putExtra("cylerel.optionswizard.leg_sec_type", params.legSecType)
            putExtra("cylerel.optionswizard.symbol", params.symbol)
            setClass(context, TwsOptionWizardWebAppActivity::class.java)
        }
    }

}
