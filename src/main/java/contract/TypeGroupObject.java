package contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One group of a type-ahead search result: an underlying and the contract types it trades as. */
public class TypeGroupObject {
    private final String m_symbol;
    private final String m_companyName;
    private final ConidEx m_conidEx;
    private final List<String> m_secTypes;

    public TypeGroupObject(String symbol, String companyName, ConidEx conidEx, List<String> secTypes) {
        m_symbol = symbol;
        m_companyName = companyName;
        m_conidEx = conidEx;
        m_secTypes = Collections.unmodifiableList(new ArrayList<>(secTypes));
    }

    public String symbol() {
        return m_symbol;
    }

    public String companyName() {
        return m_companyName;
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    /** The security type keys offered for the underlying. */
    public List<String> secTypes() {
        return m_secTypes;
    }

    @Override
    public String toString() {
        return "TypeGroupObject[" + m_symbol + ", " + m_secTypes + "]";
    }
}
