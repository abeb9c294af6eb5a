/*
 * Lists the three one-cancels-another group behaviours, each with a code name and a cancel-on-fill
 * flag; only CancelOnFillWBlock has the flag set. getByCodeName maps a code name back to its
 * constant, and an unknown or null name falls back to CancelOnFillWBlock.
 */
package cylerel.activity.orders.oca;

public enum OneCancelsAnotherGroupType {
    CancelOnFillWBlock("CancelOnFillWBlock", true),
    ReduceOnFillWBlock("ReduceOnFillWBlock", false),
    ReduceOnFillNonBlock("ReduceOnFillNonBlock", false);

    private final String m_codeName;
    private final boolean m_isCancelOnFill;

    OneCancelsAnotherGroupType(String codeName, boolean isCancelOnFill) {
        m_codeName = codeName;
        m_isCancelOnFill = isCancelOnFill;
    }

    public String codeName() {
        return m_codeName;
    }

    public boolean isCancelOnFill() {
        return m_isCancelOnFill;
    }

    public static OneCancelsAnotherGroupType getByCodeName(String codeName) {
        for (OneCancelsAnotherGroupType type : values()) {
            if (type.codeName().equals(codeName)) {
                return type;
            }
        }
        return CancelOnFillWBlock;
    }
}
