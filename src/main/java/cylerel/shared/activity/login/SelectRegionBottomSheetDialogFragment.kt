/*
 * Shows a bottom sheet listing every OauthRegionProvider region as a single-choice list, starts
 * with the local or default region checked, and hands the choice to a listener when OK is pressed.
 * onViewCreated wraps ALL_REGIONS in RegionModel entries, gives them to SelectRegionAdapter and
 * records the index of the preselected row. Row clicks go through handleRadioButton, which moves
 * the selected flag inside the shared model list and redraws. The OK button reads selectedRegion()
 * and then dismisses, while the close button dismisses without notifying anyone.
 */
package cylerel.shared.activity.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.connection.util.BaseUtils
import cylerel.shared.R
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import utils.inflate

class SelectRegionBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    /**
     * Assigned by the caller; when it is still null, OK only dismisses and the choice is dropped.
     */
    var regionSelectionListener: ISelectRegionListener? = null
    lateinit var selectRegionAdapter: SelectRegionAdapter

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.select_region_bottom_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val regionListView = view.findViewById<RecyclerView>(R.id.region_list_view)

        // A row starts selected when BaseUtils.equals matches its region to the local one; if
        // nothing matches, no row starts checked.
        val localRegion = OauthRegionProvider.findLocalRegionOrDefault()
        val regions = OauthRegionProvider.ALL_REGIONS.map { region ->
            RegionModel(region, BaseUtils.equals(region, localRegion))
        }
        selectRegionAdapter = SelectRegionAdapter(regions)
        // The first click must be able to clear the preselected row, so this index has to match
        // it. For regions [A, B, C] with B local, this gives 1; with no match it stays -1, and
        // getOrNull then skips the clearing step.
        selectRegionAdapter.lastCheckedPos =
            regions.find { it.selected }?.let { regions.indexOf(it) } ?: -1
        regionListView.adapter = selectRegionAdapter

        view.findViewById<Button>(R.id.ok_button).setOnClickListener {
            // Passes null when no row is selected.
            regionSelectionListener?.onSelected(selectRegionAdapter.selectedRegion())
            dismiss()
        }

        view.findViewById<ImageView>(R.id.close_button).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val TAG = "SELECT.REGION.BOTTOM.SHEET.DIALOG.FRAGMENT"

        @JvmStatic
        fun newInstance(): SelectRegionBottomSheetDialogFragment {
            return SelectRegionBottomSheetDialogFragment()
        }
    }

    /**
     * selected is changed in place by the adapter, so the regions list is the only record of which
     * row is chosen.
     */
    class RegionModel(val provider: OauthRegionProvider, var selected: Boolean) {
        override fun toString(): String {
            return "$provider::${if (selected) "->selected" else ""}"
        }
    }

    class SelectRegionAdapter(val regions: List<RegionModel>) :
        RecyclerView.Adapter<SelectRegionAdapter.ViewHolder>() {

        /**
         * -1 means that no row is checked yet.
         */
        var lastCheckedPos = -1

        inner class ViewHolder(parentView: ViewGroup) :
            RecyclerView.ViewHolder(parentView.inflate(R.layout.select_region_row_item)) {
            val textView: TextView = itemView.findViewById(R.id.textView)
            val radioButon: RadioButton = itemView.findViewById(R.id.radioButton)
            val rowItem: ConstraintLayout = itemView.findViewById(R.id.rowItem)

            init {
                rowItem.setOnClickListener {
                    // The whole row is the click target, not just the radio button, and it uses
                    // the holder's current adapter position.
                    handleRadioButton(bindingAdapterPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.select_region_row_item, parent, false)
            return ViewHolder(view as ViewGroup)
        }

        override fun getItemCount(): Int {
            return regions.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = regions[position]
            holder.textView.text = item.provider.displayName
            // The checked state comes only from the model, so recycled holders show the right
            // state after a redraw.
            holder.radioButon.isChecked = item.selected
        }

        /**
         * Clears the old row, sets the new one and redraws every row. With lastCheckedPos 1,
         * clicking row 2 sets regions[1] false and regions[2] true and moves lastCheckedPos to 2;
         * clicking the same row again leaves it selected.
         */
        fun handleRadioButton(checkPos: Int) {
            regions.getOrNull(lastCheckedPos)?.let { it.selected = false }
            regions[checkPos].selected = true
            lastCheckedPos = checkPos
            notifyDataSetChanged()
        }

        fun selectedRegion(): OauthRegionProvider? {
            // Returns the first selected row's provider, or null when none is selected.
            return regions.find { it.selected }?.provider
        }
    }

    interface ISelectRegionListener {
        fun onSelected(selectedValue: OauthRegionProvider?)
    }
}
