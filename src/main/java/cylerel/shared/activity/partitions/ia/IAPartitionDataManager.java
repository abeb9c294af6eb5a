package cylerel.shared.activity.partitions.ia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The details of IA models (logo, number of positions) that have been received,
 * by model id.
 */
public final class IAPartitionDataManager {
    private static final Map<String, IAPartitionData> s_cache = new ConcurrentHashMap<>();

    private IAPartitionDataManager() {
    }

    /** The model's details, or null when they have not been received. */
    public static IAPartitionData getCachedIAPartitionData(String iaModelId) {
        return s_cache.get(iaModelId);
    }

    /** An IA model's details. */
    public static class IAPartitionData {
        private final String m_iconURL;
        private final int m_positionCount;

        public IAPartitionData(String iconURL, int positionCount) {
            m_iconURL = iconURL;
            m_positionCount = positionCount;
        }

        public String getIconURL() {
            return m_iconURL;
        }

        public int getPositionCount() {
            return m_positionCount;
        }
    }
}
