package amc.table;

/**
 * One row of a table model. An auxiliary row is one the table adds itself (a header, a notice)
 * rather than one that shows a data record.
 */
public abstract class BaseTableRow {
    private boolean m_auxiliary;
    private boolean m_expanded;

    public boolean auxiliary() {
        return m_auxiliary;
    }

    public void auxiliary(boolean auxiliary) {
        m_auxiliary = auxiliary;
    }

    /**
     * Whether the row shows its details.
     */
    public boolean expanded() {
        return m_expanded;
    }

    public void expanded(boolean expanded) {
        m_expanded = expanded;
    }

    /**
     * The key of the subscription that an expanded row keeps for its details; null for none.
     */
    public String expanderSubscriptionKeyString() {
        return null;
    }

    /**
     * Whether a tap on the row may expand it to show its details.
     */
    public boolean couldBeExpanded() {
        return !m_auxiliary;
    }

    /**
     * What the expanded row shows its details from (a CtExpanderDataProvider for a contract's
     * row); null for none.
     */
    public Object expanderDataProvider() {
        return null;
    }
}
