/*
 * Keeps every parsed symbol filter in allSymbol and publishes a visible subset through
 * symbolLiveData. loadSymbols fills the list from JSON string arrays. applyFilter narrows it by a
 * case-insensitive substring match, and getSelectedSymbols serialises the ticked names back to a
 * JSON array. The filters are shared objects, so selection flags set through the adapter are seen
 * here.
 */
package cylerel.activity.trades.symbolsearch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.GsonBuilder
import java.util.Locale

class SymbolSearchViewModel : ViewModel() {
    private var lastSearchString: String = ""
    private val allSymbol = ArrayList<SelectableSymbolFilter>()
    private val symbolLiveData = MutableLiveData<ArrayList<SelectableSymbolFilter>?>()

    fun getSymbolLiveData(): MutableLiveData<ArrayList<SelectableSymbolFilter>?> {
        return symbolLiveData
    }

    fun loadSymbols(symbols: String?, selectedSymbols: String?) {
        if (symbols != null) {
            // Parsed entries are appended, and the full list object itself is posted.
            allSymbol.addAll(SelectableSymbolFilter.parseList(symbols, selectedSymbols))
            symbolLiveData.value = allSymbol
        }
    }

    fun getSelectedSymbols(): String {
        // HTML escaping is off so names keep characters such as & literally, e.g. ["A&B"] rather
        // than an escaped form.
        val gson = GsonBuilder()
            .disableHtmlEscaping()
            .create()
        val selectedSymbols =
            allSymbol.filter { it.isSelected }.map { it.symbol }
        return gson.toJson(selectedSymbols)
    }

    data class SelectableSymbolFilter(val symbol: String, var isSelected: Boolean = false) {
        companion object {
            fun parseList(
                listString: String,
                selectedListString: String?
            ): List<SelectableSymbolFilter> {
                val list = GsonBuilder()
                    .create()
                    .fromJson(listString, Array<String>::class.java)
                // A null selection string becomes "", which Gson parses to null, so nothing is
                // preselected.
                val selectedSymbolList = GsonBuilder()
                    .create()
                    .fromJson(selectedListString ?: "", Array<String>::class.java)

                return list.map {
                    // For example, list ["AAPL","MSFT"] with selection ["MSFT"] gives AAPL
                    // unticked and MSFT ticked.
                    if (selectedSymbolList?.contains(it) == true) {
                       return@map SelectableSymbolFilter(it,true)
                    } else {
                       return@map SelectableSymbolFilter(it)
                    }

                }
            }
        }
    }


    fun applyFilter(searchString: String) {
        var filteredSymbolList: ArrayList<SelectableSymbolFilter>?
        val lowerCaseSearchString = searchString.lowercase(Locale.ROOT)
        // An empty query restores the full list and clears the remembered query.
        if (lowerCaseSearchString.isEmpty()) {
            lastSearchString = ""
            symbolLiveData.value = allSymbol
            return
        }

        // When the query extends the previous one, narrow the current results instead of the full list
        val mainList = if (lastSearchString.isNotEmpty() && lowerCaseSearchString.contains(
                lastSearchString
            )
        ) symbolLiveData.value?.toList() else allSymbol
        // For example, "ab" then "abc" filters the previous results, while "abc" then "ab" goes
        // back to allSymbol. "b" then "ab" also narrows, since any name containing "ab" contains
        // "b".
        lastSearchString = lowerCaseSearchString
        filteredSymbolList = mainList?.filter {
            it.symbol.lowercase(Locale.ROOT).contains(lowerCaseSearchString)
        }?.toCollection(ArrayList())
        symbolLiveData.value = filteredSymbolList
    }
}
