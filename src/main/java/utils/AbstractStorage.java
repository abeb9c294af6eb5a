package utils;

import com.connection.util.ILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

import orders.IOrdersListener;
import orders.OrderDataRecord;
import orders.OrdersReplyMessage;

/**
 * Keeps the order records of a subscription, each under the key of its message (the order id),
 * and tells the listener which keys changed. A first reply holds all the records; a later one holds changes: the changed
 * tags of a record, or its key alone when the record has gone. A record that lacks a required
 * field, or whose message the filter refuses, is not kept; the filter can be changed at any time.
 */
public abstract class AbstractStorage {
    /** The kept records by key, in arrival order; guarded by this storage. */
    protected Map<Object, BaseDataRecord> m_orders = new LinkedHashMap<>();
    /** The latest message of every record, kept or not, by key. */
    private final Map<Object, BaseMessage> m_messages = new LinkedHashMap<>();
    private NamedLogger m_logger;
    private volatile IOrdersListener m_listener;
    private volatile ICriteria m_filter;

    public abstract BaseDataRecord createDataRecord(BaseMessage msg);

    /** The key of the record the message is about. */
    public abstract Object messageKey(BaseMessage msg);

    /** Checks the record of the key for a halted contract; a null key checks every record. */
    public abstract void checkHaltedIfNeeded(Object key);

    /** The tags a record must have to be kept. */
    public List<? extends FixTags.FixTagDescription<?>> getRequiredFields() {
        return Collections.emptyList();
    }

    /** The name of the storage's log lines. */
    public String loggerName() {
        return getClass().getSimpleName();
    }

    public synchronized ILog logger() {
        if (m_logger == null) {
            m_logger = new NamedLogger(loggerName());
        }
        return m_logger;
    }

    public void listener(IOrdersListener listener) {
        m_listener = listener;
    }

    public IOrdersListener listener() {
        return m_listener;
    }

    public ICriteria filter() {
        return m_filter;
    }

    /** Applies the filter (null keeps all) to every record at once, as a fresh start. */
    public void setFilter(ICriteria filter) {
        List<Object> keys;
        synchronized (this) {
            m_filter = filter;
            m_orders = new LinkedHashMap<>();
            for (Map.Entry<Object, BaseMessage> entry : m_messages.entrySet()) {
                keep(entry.getKey(), entry.getValue());
            }
            keys = new ArrayList<>(m_orders.keySet());
        }
        IOrdersListener listener = m_listener;
        if (listener != null) {
            listener.ordersChanged(keys, true);
        }
    }

    /** A copy of the kept records by order id. */
    @SuppressWarnings("unchecked")
    public synchronized Map<Long, OrderDataRecord> orders() {
        return (Map<Long, OrderDataRecord>) (Map) new LinkedHashMap<>(m_orders);
    }

    public synchronized BaseDataRecord getOrderData(Object key) {
        return m_orders.get(key);
    }

    /** Takes one reply and tells the listener the keys that changed. */
    public void updateOrders(OrdersReplyMessage reply) {
        List<Object> changed = new ArrayList<>();
        boolean reset = reply.isFirst();
        synchronized (this) {
            if (reset) {
                m_messages.clear();
                m_orders = new LinkedHashMap<>();
            }
            for (BaseMessage msg : reply.orders()) {
                Object key = messageKey(msg);
                if (key == null) {
                    logger().warning(".updateOrders record without a key: " + msg);
                    continue;
                }
                if (!reset && msg.tags().size() == 1) {
                    m_messages.remove(key);
                    m_orders.remove(key);
                } else {
                    BaseMessage merged = reset ? msg : merge(m_messages.get(key), msg);
                    m_messages.put(key, merged);
                    m_orders.remove(key);
                    keep(key, merged);
                }
                if (!changed.contains(key)) {
                    changed.add(key);
                }
            }
            if (reset) {
                changed = new ArrayList<>(m_orders.keySet());
            }
        }
        checkHaltedIfNeeded(reset ? null : changed.size() == 1 ? changed.get(0) : null);
        IOrdersListener listener = m_listener;
        if (listener != null) {
            listener.ordersChanged(changed, reset);
        }
    }

    /** Drops every record. */
    public synchronized void cleanup() {
        m_messages.clear();
        m_orders = new LinkedHashMap<>();
    }

    private void keep(Object key, BaseMessage msg) {
        for (FixTags.FixTagDescription<?> required : getRequiredFields()) {
            if (!msg.has(required.fixId())) {
                return;
            }
        }
        BaseDataRecord record = createDataRecord(msg);
        ICriteria filter = m_filter;
        if (filter == null || filter.accept(msg)) {
            m_orders.put(key, record);
        }
    }

    /** The update's tags, then the tags of the old message that the update does not carry. */
    private static BaseMessage merge(BaseMessage old, BaseMessage update) {
        if (old == null) {
            return update;
        }
        BaseMessage merged = new BaseMessage(update.type());
        for (FixTag tag : update.tags()) {
            merged.add(tag);
        }
        for (FixTag tag : old.tags()) {
            if (!update.has(tag.fixId())) {
                merged.add(tag);
            }
        }
        return merged;
    }
}
