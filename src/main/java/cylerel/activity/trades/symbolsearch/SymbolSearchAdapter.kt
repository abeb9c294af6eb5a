/*
 * Displays the symbol filters as checkbox rows and writes each checkbox change straight into its
 * SelectableSymbolFilter item. Those items are the view model's own objects, whether it posts the
 * full list or a filtered subset. Ticks therefore survive filtering, and the view model can read
 * them when the selection is collected.
 */
package cylerel.activity.trades.symbolsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cylerel.app.R

class SymbolSearchAdapter() :
    RecyclerView.Adapter<SymbolSearchAdapter.SymbolSearchViewHolder>() {

    private val items = ArrayList<SymbolSearchViewModel.SelectableSymbolFilter>()

    private var layoutInflater: LayoutInflater? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SymbolSearchViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SymbolSearchViewHolder {

        // The inflater is taken from the first parent's context and reused for every later row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.context)
        }

        val view = layoutInflater!!.inflate(
            R.layout.selectable_instrument_item,
            parent,
            false
        )

        return SymbolSearchViewHolder(view)
    }

    fun setItems(items: List<SymbolSearchViewModel.SelectableSymbolFilter>) {
        this.items.clear()
        this.items.addAll(items)
        // The whole list is swapped, so a full refresh is signalled rather than per-item changes.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): SymbolSearchViewModel.SelectableSymbolFilter {
        return items[position]
    }

    inner class SymbolSearchViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val symbol = itemView.findViewById<TextView>(R.id.symbol_and_exchange_textview)
        val checkBox = itemView.findViewById<CheckBox>(R.id.check_box)

        init {
            // Registered once per holder, so the item is looked up by the holder's current
            // position on each change rather than captured at bind time.
            checkBox.setOnCheckedChangeListener { _, isChecked ->

                val pos = bindingAdapterPosition
                // A holder that is being removed or rebound reports NO_POSITION, and no item is
                // touched then.
                if (pos != RecyclerView.NO_POSITION) {
                    getItem(pos).isSelected = isChecked
                }
            }
            itemView.setOnClickListener {
                // Tapping anywhere on the row toggles the box, which in turn fires the checked
                // listener above.
                checkBox.isChecked = !checkBox.isChecked
            }
        }

        fun bind(symbolFilter: SymbolSearchViewModel.SelectableSymbolFilter) {
            // Setting isChecked here also fires the listener from init, which writes the state
            // back to the item at the holder's position.
            checkBox.isChecked = symbolFilter.isSelected
            symbol.text = symbolFilter.symbol
        }
    }
}
