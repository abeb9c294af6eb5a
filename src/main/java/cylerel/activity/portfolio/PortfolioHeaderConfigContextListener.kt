/*
 * Wires the deposit, withdraw, close-positions and convert buttons in the portfolio header's
 * page-config view. Deposit and withdraw are set up through UARUtils with a links descriptor.
 * Close-positions and convert get plain click listeners, and only if the view holds those ids.
 * Every action runs through executeIfFragmentValid, so it runs only while the fragment has an
 * activity. Each action then dismisses the configuration dialog.
 */
package cylerel.activity.portfolio

import android.app.Activity
import android.view.View
import android.widget.Toast
import cylerel.activity.base.BaseActivity
import cylerel.activity.closeallpositions.CloseAllPositionsActivity
import cylerel.activity.deposit.DepositBottomSheetFragment
import cylerel.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment
import cylerel.app.R
import cylerel.shared.activity.configmenu.IPageConfigurable
import cylerel.shared.activity.configmenu.PageConfigContext
import cylerel.shared.i18n.L
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.uar.UARUtils
import links.LinksDescriptor
import utils.allowClosePosition
import utils.allowClosePositionForSelectedAccount
import utils.allowWithdrawFunds

class PortfolioHeaderConfigContextListener(val fragment: BasePortfolioFragment) :
    PageConfigContext.ICustomContextListener {

    override fun onViewInflated(view: View, configurable: IPageConfigurable) {
        UARUtils.setupButtonRespectingUAR(view, R.id.depositButton, LinksDescriptor.TRANSFER_FUNDS_DEPOSIT) {
            executeIfFragmentValid { activity ->
                DepositBottomSheetFragment.depositOrShowDialog(activity)
                configurable.dismissPageConfigurationDialog()
            }
        }

        UARUtils.setupButtonRespectingUAR(view, R.id.withdrawButton, LinksDescriptor.TRANSFER_FUNDS_WITHDRAWAL) {
            executeIfFragmentValid { activity ->
                if (allowWithdrawFunds()) {
                    AssoAuthenticator.requestUrlViaLinksAndProcess(activity, "account_withdraw", true)
                } else {
                    Toast.makeText(activity,
                        L.getString(
                            R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(
                            R.string.WITHDRAW)), Toast.LENGTH_LONG).show()
                }
            }
            // This dismissal sits outside executeIfFragmentValid. It therefore runs even when the
            // fragment has no activity, unlike the other buttons.
            configurable.dismissPageConfigurationDialog()
        }

        // A null result means the layout lacks this button, and no listener is set.
        view.findViewById<View>(R.id.closePositionsButton)?.setOnClickListener {
            executeIfFragmentValid { activity ->
                if(allowClosePosition()) {
                    if(allowClosePositionForSelectedAccount()) {
                        // The hosting activity must be a BaseActivity for this cast to succeed.
                        CloseAllPositionsActivity.startActivity(activity as BaseActivity<*>)
                    } else {
                        Toast.makeText(activity, R.string.CLOSE_POSITIONS_PLEASE_SELECT_ACCOUNT_WARNING,
                            Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(activity, L.getString(
                        R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(
                        R.string.CLOSE_POSITIONS)), Toast.LENGTH_LONG).show()
                }

                // The dialog is dismissed whichever branch ran.
                configurable.dismissPageConfigurationDialog()
            }
        }

        view.findViewById<View>(R.id.convertButton)?.setOnClickListener {
            executeIfFragmentValid { activity ->
                ConvertOrCloseCurrencyBottomSheetFragment.convertCurrencyOrShowDialog(fragment.childFragmentManager,
                    activity, "clspcsh")
                configurable.dismissPageConfigurationDialog()
            }
        }
    }

    /**
     * The activity is null when the fragment is detached. The callback is then skipped silently.
     */
    fun executeIfFragmentValid(back: (Activity) -> Unit){
        fragment.activity?.let {
            back(it)
        }
    }
}
