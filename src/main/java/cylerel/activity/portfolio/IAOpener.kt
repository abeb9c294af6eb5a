/*
 * Opens an external invest page for a chosen account. When the allocation data holder reports a
 * single-account setup, it goes straight to the page with the current account's code. Otherwise it
 * shows an account bottom sheet on the UI thread and opens the page with the account the user
 * picks. openInvestPage wraps the launch in an SsoProdUserSelector: the action is built and passed
 * to AssoAuthenticator only in that selector's onProdUser callback.
 */
package cylerel.activity.portfolio

import account.Account
import account.AccountOrAllocId
import androidx.fragment.app.FragmentActivity
import cylerel.shared.account.ExpandableAllocationDisplayMode
import cylerel.shared.account.IExpandableAllocationDialogCallback
import cylerel.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.ssoserver.SsoProdUserSelector
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.themeToStream
import ssoserver.SsoAction
import utils.Optional

object IAOpener {
    fun openIA(activity: FragmentActivity, ssoAction: SsoAction, c : Class<*>?) {
        val allocatDataHolder = control.Control.instance().allocatDataHolder()
        // With one account there is nothing to choose, so the chooser is skipped. If no current
        // account is set, accountId is null and is still passed on.
        if (allocatDataHolder.singleAccountSetup()) {
            val account = control.Control.instance().account()
            openInvestPage(activity, ssoAction, account?.accountCode(), c)
        }
        else {
            // The chooser puts up a dialog, so it is posted to the UI thread when needed. The
            // single-account branch makes no such switch.
            BaseUIUtil.invokeInUiThreadIfNeeded {
                openAccountChooser(activity, ssoAction, c)
            }
        }
    }

    fun openAccountChooser(activity: FragmentActivity, action: SsoAction, c : Class<*>?){
        Oe2AccountBottomSheetDialogFragment.showIfNeeded(
            activity.supportFragmentManager,
            Oe2AccountBottomSheetDialogFragment.DataHolder()
                .selectedAccount(Optional.ofNullable(control.Control.instance().account()))
                .allowSelectCurrent(true)
                .allocationDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)
                .allowManageAccount(false)
            , object : IExpandableAllocationDialogCallback {

            override fun onAllocationSelected(account: Account?) {
               // A null selection opens nothing.
               account ?: return
               openInvestPage(activity, action, account.accountCode(), c)
            }

            // The chooser offers only the accounts held by the allocation data holder, mapped to
            // their ids.
            override fun allowedAllocationIds(): MutableList<AccountOrAllocId?> {
                val allocatDataHolder = control.Control.instance().allocatDataHolder()
                return allocatDataHolder.accounts().map { it.accountOrAllocId() }.toMutableList()
            }

            override fun onDismissed() {
            }
        })
    }

    fun openInvestPage(activity: FragmentActivity, action: SsoAction, accountId: String?, c : Class<*>?) {
        object : SsoProdUserSelector(activity.supportFragmentManager) {
            override fun onProdUser() {
                // This local shadows the action parameter and is built from action.copy(). The
                // same accountId, possibly null, goes under both the "accountId" and "account"
                // keys.
                val action = action.copy()
                    .activityToStartClass(c)
                    .extraParams(
                        mapOf(
                            "accountId" to accountId,
                            "account" to accountId,
                            "theme" to themeToStream(activity),
                        )
                    )
                AssoAuthenticator.openBrowser(activity, action)
            }
        }.select()
    }
}
