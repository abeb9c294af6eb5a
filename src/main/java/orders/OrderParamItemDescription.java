package orders;

/**
 * Names a field of the order ticket: a fixed id and the label shown to the user.
 */
public class OrderParamItemDescription {
    private final int m_id;
    private final String m_name;

    public OrderParamItemDescription(int id, String name) {
        m_id = id;
        m_name = name;
    }

    public int id() {
        return m_id;
    }

    public String name() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
