package orders;

/**
 * An order type that the order rules offer: its token, and whether a cash quantity may be given
 * for it.
 */
public class OrderType {
    private final OrderTypeToken m_token;
    private final boolean m_allowsCashQuantity;

    public OrderType(OrderTypeToken token, boolean allowsCashQuantity) {
        m_token = token;
        m_allowsCashQuantity = allowsCashQuantity;
    }

    public OrderTypeToken token() {
        return m_token;
    }

    public boolean allowsCashQuantity() {
        return m_allowsCashQuantity;
    }

    /** True for no type or the NULL token. */
    public static boolean isNull(OrderType type) {
        return type == null || OrderTypeToken.isNull(type.m_token);
    }

    @Override
    public String toString() {
        return m_token.key();
    }

    private boolean m_allowsFractionalSizeSubmission;

    public OrderType(OrderTypeToken token, boolean allowsCashQuantity, boolean allowsFractionalSizeSubmission) {
        this(token, allowsCashQuantity);
        m_allowsFractionalSizeSubmission = allowsFractionalSizeSubmission;
    }

    /** Whether an order of this type may be sent with a fractional quantity. */
    public boolean allowsFractionalSizeSubmission() {
        return m_allowsFractionalSizeSubmission;
    }

    private boolean m_allowConditionsSubmit;
    private boolean m_allowConditionsCancel;

    /** Sets which conditions an order of this type may carry: submit-if, cancel-if. */
    public OrderType conditions(boolean allowSubmit, boolean allowCancel) {
        m_allowConditionsSubmit = allowSubmit;
        m_allowConditionsCancel = allowCancel;
        return this;
    }

    /** Whether an order of this type may carry conditions at all. */
    public boolean allowConditions() {
        return m_allowConditionsSubmit || m_allowConditionsCancel;
    }

    public boolean allowConditionsSubmit() {
        return m_allowConditionsSubmit;
    }

    public boolean allowConditionsCancel() {
        return m_allowConditionsCancel;
    }
}
