package contract;

/**
 * Whether the contract chosen in the option search is also added to the watchlist; the search
 * screen gets the mode by its id in the start intent.
 */
public enum OptionsWizardMode {
    ADD(0),
    DO_NOT_ADD(1);

    private final int m_id;

    OptionsWizardMode(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }
}
