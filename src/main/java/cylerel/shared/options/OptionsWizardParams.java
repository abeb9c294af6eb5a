package cylerel.shared.options;

/**
 * Start parameters of the option wizard: the underlying contract, and optionally the sec type of
 * the option legs (OPT or FOP) and the symbol.
 */
public class OptionsWizardParams {

    private final String m_conidex;
    private final String m_legSecType;
    private final String m_symbol;

    public OptionsWizardParams(String conidex) {
        this(conidex, null, null);
    }

    public OptionsWizardParams(String conidex, String legSecType, String symbol) {
        m_conidex = conidex;
        m_legSecType = legSecType;
        m_symbol = symbol;
    }

    public String getConidex() {
        return m_conidex;
    }

    public String getLegSecType() {
        return m_legSecType;
    }

    public String getSymbol() {
        return m_symbol;
    }
}
