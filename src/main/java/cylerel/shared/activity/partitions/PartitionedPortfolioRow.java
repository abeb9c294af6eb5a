package cylerel.shared.activity.partitions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of a partitioned portfolio: the section of an account, or one of its partitions (a
 * subsection), with their market value and P&L.
 */
public class PartitionedPortfolioRow {
    private final SectionData m_sectionData;
    private final SubsectionData m_subSectionData;

    /** The row of an account's section. */
    public PartitionedPortfolioRow(SectionData sectionData) {
        m_sectionData = sectionData;
        m_subSectionData = null;
    }

    /** The row of a partition of its parent's section. */
    public PartitionedPortfolioRow(SubsectionData subSectionData) {
        m_sectionData = subSectionData.parent();
        m_subSectionData = subSectionData;
    }

    public SectionData sectionData() {
        return m_sectionData;
    }

    public SubsectionData subSectionData() {
        return m_subSectionData;
    }

    /** What a section and a subsection share: id, title, values and state. */
    public abstract static class BaseData {
        private final String m_id;
        private final String m_title;
        private final String m_mktVal;
        private final String m_pnl;
        private final boolean m_interactiveAdvisors;
        private boolean m_loading;
        private boolean m_expanded;

        BaseData(String id, String title, String mktVal, String pnl, boolean interactiveAdvisors) {
            m_id = id;
            m_title = title;
            m_mktVal = mktVal;
            m_pnl = pnl;
            m_interactiveAdvisors = interactiveAdvisors;
        }

        public String id() {
            return m_id;
        }

        public String title() {
            return m_title;
        }

        /** The market value as the server formats it ("0" for an empty partition). */
        public String mktVal() {
            return m_mktVal;
        }

        public String pnl() {
            return m_pnl;
        }

        /** Whether the partition is managed by IA. */
        public boolean isInteractiveAdvisors() {
            return m_interactiveAdvisors;
        }

        /** Whether its rows are still being loaded. */
        public boolean isLoading() {
            return m_loading;
        }

        public void loading(boolean loading) {
            m_loading = loading;
        }

        public boolean expanded() {
            return m_expanded;
        }

        public void expanded(boolean expanded) {
            m_expanded = expanded;
        }
    }

    /** An account's section: its totals and its partitions. */
    public static class SectionData extends BaseData {
        private final String m_account;
        private final List<SubsectionData> m_subsections = new ArrayList<>();

        public SectionData(String account, String mktVal, String pnl, boolean interactiveAdvisors) {
            super(account, account, mktVal, pnl, interactiveAdvisors);
            m_account = account;
        }

        public String account() {
            return m_account;
        }

        public List<SubsectionData> subsections() {
            return Collections.unmodifiableList(m_subsections);
        }

        /** Whether one of its partitions is managed by IA. */
        public boolean hasIAPartitions() {
            for (SubsectionData subsection : m_subsections) {
                if (subsection.isInteractiveAdvisors()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A partition of an account; an IA partition has the id of its model. */
    public static class SubsectionData extends BaseData {
        private final SectionData m_parent;
        private final String m_iaModelId;

        SubsectionData(SectionData parent, String id, String title, String mktVal, String pnl, String iaModelId) {
            super(id, title, mktVal, pnl, iaModelId != null);
            m_parent = parent;
            m_iaModelId = iaModelId;
            parent.m_subsections.add(this);
        }

        public SectionData parent() {
            return m_parent;
        }

        public String iaModelId() {
            return m_iaModelId;
        }

        /** Whether it is the last partition of its section. */
        public boolean isLast() {
            final List<SubsectionData> siblings = m_parent.subsections();
            return siblings.get(siblings.size() - 1) == this;
        }
    }
}
