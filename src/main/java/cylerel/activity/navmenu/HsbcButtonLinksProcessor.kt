/*
 * A successful links response leaves the button untouched; only the failure callback acts,
 * removing the button from layout with GONE.
 */
package cylerel.activity.navmenu

import android.view.View
import android.widget.Button

import links.ILinksProcessor
import links.LinkData

/**
 * Hides the button when the links request fails.
 */

class HsbcButtonLinksProcessor(private val button: Button) : ILinksProcessor {
    override fun onLinks(links: MutableMap<String, MutableList<LinkData>>) {
    }

    override fun fail(s: String?) {
        button.visibility = View.GONE
    }

}
