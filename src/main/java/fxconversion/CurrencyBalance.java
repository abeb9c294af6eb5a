package fxconversion;

import java.util.List;

/** A currency the user holds or may convert to, with the balance held in it. */
public class CurrencyBalance {
    private final String m_name;
    private final String m_balance;

    /**
     * @param name the currency code, e.g. "USD"
     * @param balance the balance as the server formats it, or null when none is held
     */
    public CurrencyBalance(String name, String balance) {
        m_name = name;
        m_balance = balance;
    }

    public String name() {
        return m_name;
    }

    public String balance() {
        return m_balance;
    }

    /** The entry of the list for the currency; null when the name or the list is null or has none. */
    public static CurrencyBalance getByName(String name, List<CurrencyBalance> balances) {
        if (name == null || balances == null) {
            return null;
        }
        for (CurrencyBalance balance : balances) {
            if (balance != null && name.equalsIgnoreCase(balance.m_name)) {
                return balance;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return m_name + (m_balance == null ? "" : " " + m_balance);
    }
}
