/*
 * Narrowing value for one symbol; two filters are equal, with matching hash codes, whenever their
 * symbols are equal or both null.
 */
package amc.datamodel.orders;

import java.util.Objects;

/**
 * Narrows an orders or trades list to one symbol.
 */
public class SymbolFilter {
    private final String m_symbol;

    public SymbolFilter(String symbol) {
        m_symbol = symbol;
    }

    public String symbol() {
        return m_symbol;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SymbolFilter && Objects.equals(m_symbol, ((SymbolFilter) o).m_symbol);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_symbol);
    }

    @Override
    public String toString() {
        return "SymbolFilter[" + m_symbol + "]";
    }
}
