package cylerel.activity.trades.unlimited

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cylerel.app.R

/**
 * Bridges the data set of the pills with the visual representation.
 */
class FilterPillsAdapter(private val filterHandler: ISymbolFilterHandler) : RecyclerView.Adapter<FilterPillsAdapter.FilterPillsViewHolder>(){
    private val items = ArrayList<String>()
    private var layoutInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterPillsViewHolder {
        // The inflater is created once from the first parent's context and reused for every later
        // view holder.
        val inflater = layoutInflater ?: LayoutInflater.from(parent.context).also { layoutInflater = it }
        val view = inflater.inflate(R.layout.filter_pill_item, parent, false)
        return FilterPillsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FilterPillsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Sets a new list of items to be displayed.
     *
     * @param items The list of items to display.
     */
    fun setItems(items: List<String>) {
        this.items.clear()
        this.items.addAll(items)
        // The whole list is replaced, so every visible pill is rebound rather than diffed.
        notifyDataSetChanged()
    }

    /**
     * Removes an item from the list of items to be displayed.
     *
     * @param item The item to remove.
     */
    fun removeItem(item: String) {
        // The index is taken before removal so the notification targets the slot the pill had.
        // With duplicate labels, indexOf finds the first match.
        val index = items.indexOf(item)
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
        // The handler is told only after the list and the view have changed.
        filterHandler.removeSymbol(item)
    }

    /**
     * Clears all items from the list of items to be displayed.
     */
    fun clearAll() {
        // The size is read before clearing. Afterwards it would be zero and the range notification
        // would cover nothing.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
        filterHandler.resetSymbols()
    }

    /**
     * A view holder for displaying the pills.
     *
     * @param view The view to display.
     */
    inner class FilterPillsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = view.findViewById(R.id.title_textview)

        /**
         * Binds the data to the view.
         */
        fun bind(item: String) {
            titleTextView.text = item
            // The click removes by label, not by bound position, so the same listener works after
            // other pills shift.
            view.setOnClickListener {
                removeItem(item)
            }
        }
    }
}
