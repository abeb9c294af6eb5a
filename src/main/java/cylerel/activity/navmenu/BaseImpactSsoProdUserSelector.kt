/*
 * Adjusts the base impact account summary holder for each SSO user type: prod users get the action
 * buttons plus prod handling, paper users lose the buttons, and applicants get buttons wired to
 * the superclass behaviour. A null fragment manager fails at construction through the non-null
 * assertion.
 */
package cylerel.activity.navmenu

import androidx.fragment.app.FragmentManager

import cylerel.shared.ssoserver.SsoProdUserSelector

/**
 * Sso user type selector for the baseImpact view type.
 */

class BaseImpactSsoProdUserSelector(
    private val holder: NavMenuItemsAdapter.BaseImpactAccountSummaryViewHolder,
    manager: FragmentManager?
) : SsoProdUserSelector(manager!!) {
    override fun onProdUser() {
        holder.handleActionButtonsVisibility()
        holder.handleProdUser()
    }

    override fun onPaperUser() {
        holder.hideActionButtons()
    }

    override fun onApplicantUser() {
        holder.handleActionButtonsVisibility()
        // Clicks on deposit or withdraw run the superclass applicant handling instead of each
        // button's own action.
        holder.depositButton.setOnClickListener { super.onApplicantUser() }
        holder.withdrawButton.setOnClickListener { super.onApplicantUser() }
    }
}
