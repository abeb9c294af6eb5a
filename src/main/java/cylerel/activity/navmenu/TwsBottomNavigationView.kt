/*
 * Bottom navigation view whose getMaxItemCount returns the MAX_ITEM_COUNT constant of six, so its
 * menu may hold up to six items.
 */
package cylerel.activity.navmenu

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.bottomnavigation.BottomNavigationView

class TwsBottomNavigationView(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {
    companion object {
        public const val MAX_ITEM_COUNT = 6
    }

    override fun getMaxItemCount() = MAX_ITEM_COUNT

}
