/*
 * Attaches accessibility delegates to views and reads the screen-reader state through the system
 * AccessibilityManager. Most setters ignore a null view and post the delegate assignment to the
 * view's message queue, so it runs later on the UI thread. Each call replaces whatever delegate
 * the view had, so the last one applied wins. The ordering helper applies at once instead, and the
 * column helper appends a spoken hint to a header's content description.
 */
package cylerel.shared.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import cylerel.shared.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Column
import cylerel.shared.util.accessibility.ButtonAccessibilityDelegate
import cylerel.shared.util.accessibility.ColumnAccessibilityDelegate
import cylerel.shared.util.accessibility.ColumnSortAccessibilityDelegate
import cylerel.shared.util.accessibility.NoTooltipContentDescriptionAccessibilityDelegate
import cylerel.shared.util.accessibility.OrderedAccessibilityDelegate
import cylerel.shared.util.accessibility.PausedMarketDataAccessibilityDelegate

/**
 * Helper functions for accessibility
 */

object AccessibilityUtils {
    @JvmStatic
    fun setButtonRole(button: View?) {
        if (button != null) {
            button.post {
                ViewCompat.setAccessibilityDelegate(button, ButtonAccessibilityDelegate())
            }
        }
    }

    @JvmStatic
    fun setColumnSortAction(columnHeader: View?) {
        if (columnHeader != null) {
            columnHeader.post {
                ViewCompat.setAccessibilityDelegate(columnHeader, ColumnSortAccessibilityDelegate())
            }
        }
    }

    @JvmStatic
    fun setTableHeaderRole(headerCellTextView: View?) {
        if (headerCellTextView != null) {
            headerCellTextView.post {
                ViewCompat.setAccessibilityDelegate(headerCellTextView, ColumnAccessibilityDelegate())
            }
        }
    }

    @JvmStatic
    fun isScreenReaderOn(context: Context?): Boolean {
        // A null context, a missing manager or a disabled manager all give false. Otherwise the
        // result is true only when at least one enabled service gives spoken feedback, so services
        // with other feedback types do not count.
        if (context != null) {
            val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
            if (accessibilityManager is AccessibilityManager && accessibilityManager.isEnabled) {
                val list = accessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_SPOKEN
                )
                return list.isNotEmpty()
            }
        }
        return false
    }

    @JvmStatic
    fun addAccessibilityListener(context: Context?, listener: AccessibilityManager.AccessibilityStateChangeListener) {
        // A null context, or a service object that is not an AccessibilityManager, makes this a
        // no-op; removal must pass the same listener instance to take effect.
        val accessibilityManager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        accessibilityManager?.addAccessibilityStateChangeListener(listener)
    }

    @JvmStatic
    fun removeAccessibilityListener(
            context: Context?,
            listener: AccessibilityManager.AccessibilityStateChangeListener
    ) {
        val accessibilityManager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        accessibilityManager?.removeAccessibilityStateChangeListener(listener)
    }

    @JvmStatic
    fun updateAccessibilityDescriptionIfNeeded(
            columnHeader: View?,
            column: Column
    ) {
        // Only headers whose column switches on tap get the hint; a null header is left alone.
        if (columnHeader == null || !column.switchableOnTap()) {
            return
        }
        val defaultContentDescription = columnHeader.contentDescription
        val tappableColumnMessage = L.getString(R.string.TAPPABLE_COLUMN_MESSAGE)
        // This appends rather than replaces; a description that already ends with the message
        // is left as it is.
        if (defaultContentDescription?.endsWith(tappableColumnMessage.toString()) == true) {
            return
        }
        // For example, a description of "Price" becomes "Price", a space and the message, while a
        // null or empty description becomes just the message.
        columnHeader.contentDescription = if (defaultContentDescription.isNullOrEmpty()) {
            tappableColumnMessage
        } else {
            defaultContentDescription.toString() + " " + tappableColumnMessage
        }
    }

    @JvmStatic
    fun setDummyDelegate(view: View?) {
        if (view != null) {
            view.post {
                // A plain AccessibilityDelegateCompat carries no overrides, so this swaps any
                // custom delegate for default behaviour.
                ViewCompat.setAccessibilityDelegate(view, AccessibilityDelegateCompat())
            }
        }
    }

    @JvmStatic
    fun setContentDescriptionDelegate(view: View?) {
        if (view != null) {
            view.post {
                ViewCompat.setAccessibilityDelegate(view, NoTooltipContentDescriptionAccessibilityDelegate())
            }
        }
    }

    @JvmStatic
    fun setPausedAccessibilityDelegate(view: View?) {
        if (view != null) {
            view.post {
                ViewCompat.setAccessibilityDelegate(view, PausedMarketDataAccessibilityDelegate())
            }
        }
    }

    @JvmStatic
    fun setOrderedAccessibilityDelegate(view: View?, idsOrderForScreenReader: List<Int>) {
        if (view != null) {
            // Each listed child found under the view is marked not important for accessibility,
            // and the same id list is handed to the OrderedAccessibilityDelegate set on the
            // parent; ids not found are skipped. Unlike the other setters this is not posted, so
            // it takes effect immediately.
            for (elementId in idsOrderForScreenReader) {
                view.findViewById<View?>(elementId)?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            ViewCompat.setAccessibilityDelegate(view, OrderedAccessibilityDelegate(idsOrderForScreenReader))
        }
    }


}
