package utils

import account.Account
import control.AllowedFeatures
import control.Control
import cylerel.shared.app.HSBCFeatureManager
import cylerel.shared.uar.UARDataManager
import cylerel.shared.uar.UserAccessRight

/**
 * The "What's new" page comes from the standard about-new links, which white-labeled builds
 * replace with their own link set, so it is offered only on builds that are not white-labeled.
 */
fun allowWhatsNew(): Boolean = !Control.whiteLabeled()

/**
 * Deposits need the user's right to move money in; in the HSBC build the region decides as
 * well.
 */
fun allowDepositFunds(): Boolean =
    if (AllowedFeatures.useHsbcUi()) HSBCFeatureManager.isDepositButtonVisibleForHSBC()
    else UARDataManager.checkPermission(UserAccessRight.FINANCIAL_INBOUND)

/**
 * Withdrawals need the user's right to move money out; in the HSBC build the region decides as
 * well.
 */
fun allowWithdrawFunds(): Boolean =
    if (AllowedFeatures.useHsbcUi()) HSBCFeatureManager.isWithdrawAllowedForHSBC()
    else UARDataManager.checkPermission(UserAccessRight.FINANCIAL_OUTBOUND)

/**
 * Currency conversion needs the feature (the region, in the HSBC build) and one real account
 * selected: not all accounts together, not one still being opened.
 */
fun allowConvertCurrencyForSelectedAccount(): Boolean {
    val allowed = if (AllowedFeatures.useHsbcUi()) HSBCFeatureManager.isFXConversionAllowedForHSBC()
    else Control.instance().allowedFeatures().allowFXConversion()
    return allowed && isSingleAccountSelected(Control.instance().account())
}

/** Closing all positions at once is a feature the server allows. */
fun allowClosePosition(): Boolean = Control.instance().allowedFeatures().allowCloseAll()

/**
 * Closing all positions also needs one real account selected whose properties allow closing
 * them all.
 */
fun allowClosePositionForSelectedAccount(): Boolean {
    val account = Control.instance().account()
    return allowClosePosition() && isSingleAccountSelected(account)
            && account?.allocationProperties()?.isCloseAllEnabled == true
}

private fun isSingleAccountSelected(account: Account?): Boolean =
    !Account.isNullOrHint(account) && !account!!.isAll && !account.isPending
