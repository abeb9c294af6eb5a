package cqe;

import java.util.List;

import messages.MapIntToString;
import messages.tags.FixTags;

/**
 * Client questionnaire (CQE) matters: the additional data the server sends with an order warning
 * that a questionnaire can resolve, and the tasks the user still has to complete in the client
 * portal before trading.
 */
public class CQEManager {
    private static final CQEManager s_instance = new CQEManager();

    private volatile PendingTaskDescriptor m_portalPendingTaskDescriptor = new PendingTaskDescriptor(false, 0);

    /** Whether the server reported the user's pending portal tasks, and how many there are. */
    public static class PendingTaskDescriptor {
        private final boolean m_valid;
        private final int m_qty;

        public PendingTaskDescriptor(boolean valid, int qty) {
            m_valid = valid;
            m_qty = qty;
        }

        public boolean isValid() {
            return m_valid;
        }

        public int qty() {
            return m_qty;
        }
    }

    public static CQEManager getInstance() {
        return s_instance;
    }

    /** The CQE additional data (JSON) of each warning of a reply, in order; null when there is none. */
    public static List<String> cqeAdditionalDataAsList(MapIntToString values) {
        return values.getArr(FixTags.CQE_ADDITIONAL_DATA.fixId());
    }

    /** The pending portal tasks as last reported; not valid until the server reports them. */
    public PendingTaskDescriptor portalPendgingTaskDescriptor() {
        return m_portalPendingTaskDescriptor;
    }

    public void portalPendgingTaskDescriptor(PendingTaskDescriptor descriptor) {
        m_portalPendingTaskDescriptor = descriptor;
    }
}
