/*
 * Drives the quote info and permissions bar on a contract details view and opens a bottom sheet
 * when its container is tapped. Each updateFromRecord call rebuilds the whole icon list from a
 * Record, chooses a horizontal row or a four-column grid by list size, and submits the list to the
 * adapter. Both layout managers are created once and swapped as needed, and the grid is in place
 * until the first update.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils

import control.Record

import cylerel.activity.contractdetails.TradingPermissionsTradingUtils
import cylerel.app.R
import cylerel.shared.activity.contractdetails.QuoteInfoPermissionDescriptor
import cylerel.shared.columnchooser.ServerIconManager
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.util.BaseUIUtil

import mktdata.FlagsHolder
import mktdata.MktDataField

class QuoteInfoPermissionBarLogic(val view: View, record: Record) {
    val rvQuoteInfoAndPermission: RecyclerView = view.findViewById(R.id.rvQuoteInfoAndPermission)
    val quoteInfoAndPermissionContainer: ViewGroup = view.findViewById(R.id.quote_info_and_permission_bar_holder)
    val gridLayoutManager = GridLayoutManager(view.context, 4, RecyclerView.VERTICAL, false)
    val linearLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    val quoteInfoPermissionBarAdapter = QuoteInfoPermissionBarAdapter()

    companion object {
        // Static field for Java callers that groups the quote-info-and-permissions and
        // exchange-location-icon market data fields.
        @JvmField
        val QUOTE_INFO_MARKET_FLAGS = FlagsHolder(
            MktDataField.QUOTE_INFO_AND_PERMISSIONS,
            MktDataField.EXCHANGE_LOCATION_ICON
        )
    }

    init {
        // The sheet is built from the record given to the constructor, not from records passed to
        // later updateFromRecord calls.
        quoteInfoAndPermissionContainer.setOnClickListener {
            SharedFactory.topMostActivity()
                ?.takeIf { it is FragmentActivity }
                ?.let {
                    val activity = it as FragmentActivity
                    val fragmentManager = activity.supportFragmentManager
                    val tag = "QuoteInfoPermissionBottomSheetDialogFragment"
                    val existingFragment = fragmentManager.findFragmentByTag(tag)

                    // Looking up the tag first means a second tap while the sheet is attached does
                    // not stack another copy.
                    if (existingFragment == null) {
                        val fragment = QuoteInfoPermissionBottomSheetDialogFragment.newInstance(record)
                        fragment.show(fragmentManager, tag)
                    }

                }
        }

        rvQuoteInfoAndPermission.apply {
            adapter = quoteInfoPermissionBarAdapter
            // With no animator, resubmitted lists swap icons without change animations.
            this.itemAnimator = null
            layoutManager = gridLayoutManager
        }
    }

    fun updateFromRecord(record: Record) {
        BaseUIUtil.invokeInUiThreadIfNeeded {
            val list = mutableListOf<QuoteInfoPermissionBarItem>()
            val exchLocationIconId = record.exchangeLocationIcon()

            // The exchange location icon is listed first, and only when the id is present and
            // ServerIconManager resolves it to a drawable.
            if (BaseUtils.isNotNull(exchLocationIconId) &&
                ServerIconManager.getIcon(rvQuoteInfoAndPermission.context, exchLocationIconId) != null
            ) {
                list.add(
                    QuoteInfoPermissionBarItem(
                        id = "exchange_location_icon",
                        iconResId = null,
                        serverIconId = exchLocationIconId
                    )
                )
            }

            // The warning icon comes second, ahead of all permission icons.
            if (TradingPermissionsTradingUtils.showNonTradeableWarning(record)) {
                list.add(
                    QuoteInfoPermissionBarItem(
                        id = "non_tradeable_warning_icon",
                        iconResId = R.drawable.ic_not_tradable,
                        serverIconId = null
                    )
                )
            }

            // Ids keep the record's order. An id is dropped when the descriptor has no row for it,
            // the row is hidden from the bar, or the row has no icon. A null id list adds nothing.
            record.quoteInfoAndPermissionIds()?.mapNotNull { permissionId ->
                QuoteInfoPermissionDescriptor.getInstance().findRowById(permissionId)
                    ?.takeIf { !it.hideFromBar() && it.getIcon(rvQuoteInfoAndPermission.context) != null }
                    ?.let {
                        QuoteInfoPermissionBarItem(
                            id = permissionId,
                            iconResId = null,
                            serverIconId = it.iconId(view.context)
                        )
                    }
            }?.let {
                list.addAll(it)
            }

            // Fall back to a generic info icon when there is nothing else to show
            if (list.isEmpty()) {
                list.add(
                    QuoteInfoPermissionBarItem(
                        id = "info_icon",
                        iconResId = R.drawable.info_vec,
                        serverIconId = null
                    )
                )
            }

            // Three icons show in one horizontal row, while six wrap into the four-column grid as
            // a row of four and a row of two.
            rvQuoteInfoAndPermission.layoutManager = when {
                list.size < 4 ->linearLayoutManager
                else -> gridLayoutManager
            }

            // A new list instance is submitted on each call, so ListAdapter diffs it against the
            // previous one.
            quoteInfoPermissionBarAdapter.submitList(list)
        }
    }
}
