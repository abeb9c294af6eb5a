/*
 * One-method contract for applying a SymbolFilter, with a forTrades flag, returning a boolean
 * result.
 */
package cylerel.activity.trades;

import amc.datamodel.orders.SymbolFilter;

public interface IFilterable {
    boolean setFilter(SymbolFilter aFilter, boolean forTrades);
}
