package cylerel.activity.trades.unlimited

/**
 * Takes the symbol filter pills' actions: drop one symbol, or all of them.
 */
interface ISymbolFilterHandler {
    fun removeSymbol(symbol: String)

    fun resetSymbols()
}
