package account;

import contract.ConidEx;

import control.Control;
import control.IRecordListener;
import control.MktDataChangesSet;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * Account values that the server sends as market data: each value has its own pseudo contract,
 * whose record carries the value as its last price, the account it belongs to and the value's
 * compliance annotation.
 */
public class AccountDataMktWrapper {
    /** The net liquidation value of the current account, as a plain number. */
    public static final ConidEx NET_LIQUIDATION_2_RAW = new ConidEx("NetLiquidation2Raw");

    /** Told of every change of a subscribed account value. */
    public interface IAccountDataMktListener {
        /**
         * @param conidEx      the pseudo contract of the value
         * @param displayValue the value as the server formatted it
         * @param netLiq       the value as a plain number
         * @param account      the account the value belongs to
         * @param data         the value's compliance annotation, or null
         */
        void onUpdate(ConidEx conidEx, String displayValue, String netLiq, String account, AccountAnnotateData data);
    }

    /**
     * Subscribes the records of some account values and passes their changes to one listener.
     * The records stay in Control's record manager, so their market data is asked for again when
     * a new session starts.
     */
    public static class AccountDataMktCallback implements IRecordListener {
        private static final FlagsHolder FLAGS = new FlagsHolder(MktDataField.LAST_PRICE);

        private final ConidEx[] m_conidExes;
        private final IAccountDataMktListener m_listener;
        private final List<Record> m_records = new ArrayList<>();

        public AccountDataMktCallback(ConidEx[] conidExes, IAccountDataMktListener listener) {
            m_conidExes = conidExes;
            m_listener = listener;
        }

        @Override
        public FlagsHolder flags() {
            return FLAGS;
        }

        /** Subscribes the records of the values; a second call does nothing. */
        public synchronized void subscribeManaged() {
            if (!m_records.isEmpty()) {
                return;
            }
            for (ConidEx conidEx : m_conidExes) {
                Record record = Control.instance().getRecord(conidEx, null);
                m_records.add(record);
                record.subscribe(this);
            }
        }

        public synchronized void unsubscribeManaged() {
            for (Record record : m_records) {
                record.unsubscribe(this);
            }
            m_records.clear();
        }

        @Override
        public void onRecordChanged(Record record, MktDataChangesSet updates) {
            String value = record.lastPrice();
            if (value == null) {
                return;
            }
            m_listener.onUpdate(record.conidExchObj(), value, value, record.account(), record.accountAnnotateData());
        }
    }
}
