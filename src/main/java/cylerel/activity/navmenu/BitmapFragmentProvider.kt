/*
 * Zero-argument function that returns the adapter's crateBitmapFragment result each time it is
 * invoked, so no fragment exists until it is called.
 */
package cylerel.activity.navmenu

import cylerel.activity.ibkey.debitcard.BitmapFragment

class BitmapFragmentProvider(private val activity: NavMenuItemsAdapter) : () -> BitmapFragment {
    override fun invoke(): BitmapFragment {
        return activity.crateBitmapFragment()
    }
}
