package orders.preview;

/**
 * Counts how often the order's costs report was opened, and how often opening it failed.
 */
public class OrderPreviewCostsFlagsHolder {
    private int m_views;
    private int m_failures;

    /** The report was opened. */
    public void onView() {
        m_views++;
    }

    /** The report could not be opened. */
    public void onViewFailed() {
        m_failures++;
    }

    public int views() {
        return m_views;
    }

    public int failures() {
        return m_failures;
    }
}
