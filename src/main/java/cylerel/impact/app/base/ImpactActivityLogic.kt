package cylerel.impact.app.base

import android.view.View

import cylerel.activity.base.ITwsToolbarAccessor

/**
 * Toolbar arrangements shared by the Impact screens.
 */
class ImpactActivityLogic {

    companion object {
        /**
         * The account chooser takes the place of the title, so the title is hidden. Does nothing
         * without a toolbar accessor.
         */
        fun addAccountChooserToToolbar(accessor: ITwsToolbarAccessor?) {
            accessor?.setTitle("", View.GONE)
        }
    }
}
