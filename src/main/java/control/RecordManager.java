package control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import contract.ConidEx;

/**
 * Keeps one market-data record per contract, parent combo and position context, and finds a
 * record again by its server id, which keys the market data the server sends.
 */
public class RecordManager {
    private final Map<String, Record> m_byKey = new HashMap<>();
    private final Map<String, Record> m_byServerId = new HashMap<>();

    /**
     * The record for the contract, created on first use.
     * @param parent the combo the contract is a leg of, or null
     * @param positionContext position context the record asks for, or null
     */
    public synchronized Record getRecord(ConidEx conidEx, ConidEx parent, String positionContext) {
        String key = conidEx.conIdExchange() + '|' + (parent == null ? "" : parent.conIdExchange())
                + '|' + (positionContext == null ? "" : positionContext);
        Record record = m_byKey.get(key);
        if (record == null) {
            record = new Record(conidEx);
            if (parent != null) {
                record.parentConidExch(parent);
            }
            record.positionContextRequest(positionContext);
            m_byKey.put(key, record);
            m_byServerId.put(record.serverId(), record);
        }
        return record;
    }

    /** The record the server id was given to, or null. */
    public synchronized Record getRecordByServerId(String serverId) {
        return m_byServerId.get(serverId);
    }

    public synchronized List<Record> records() {
        return new ArrayList<>(m_byKey.values());
    }
}
