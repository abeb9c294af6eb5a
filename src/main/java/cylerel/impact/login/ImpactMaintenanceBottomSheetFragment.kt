/*
 * Supplies the maintenance bottom sheet with this theme's divider colour and maintenance icon,
 * while the base fragment handles the rest of the sheet.
 */
package cylerel.impact.login

import android.content.Context

import cylerel.app.R
import cylerel.shared.activity.login.BaseMaintenanceBottomSheetFragment
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.BaseUIUtil

class ImpactMaintenanceBottomSheetFragment : BaseMaintenanceBottomSheetFragment() {

    override fun dividerBackgroundColor(context: Context): Int {
        // The colour comes from the impact_border theme attribute of the given context, so it
        // follows the active theme.
        return BaseUIUtil.getColorFromTheme(context, R.attr.impact_border)
    }

    override fun maintenanceIconResourceId(): Int {
        return R.drawable.ic_impact_maintenance
    }

    companion object {
        fun newInstance(): TwsBottomSheetDialogFragment {
            return ImpactMaintenanceBottomSheetFragment()
        }
    }
}
