package cylerel.activity.contractdetails4;

import android.os.Handler;
import android.os.Looper;

import control.Control;
import control.IRecordListenerPartition;
import control.MktDataChangesSet;
import control.Record;

import mktdata.FlagsHolder;

import portfolio.PartitionAllocationFlagsHolder;

/**
 * The market data of one record for a section of the fourth contract details page: while
 * subscribed it listens to the record for the fields its provider names and hands each change to
 * the bound fragment on the UI thread.
 */
public class MktDataSubscriptionLogic {

    /** Names the fields asked for, read each time the record asks. */
    public interface IDataFlagsProvider {
        PartitionAllocationFlagsHolder partitionFlags();

        FlagsHolder marketFlags();
    }

    private static final Handler s_uiHandler = new Handler(Looper.getMainLooper());

    private final Record m_record;
    private final IDataFlagsProvider m_flagsProvider;
    private IContractDetailsFragment4 m_fragment;

    private final IRecordListenerPartition m_recordListener = new IRecordListenerPartition() {
        @Override
        public FlagsHolder flags() {
            return m_flagsProvider.marketFlags();
        }

        @Override
        public PartitionAllocationFlagsHolder partitionFlags() {
            return m_flagsProvider.partitionFlags();
        }

        @Override
        public void onRecordChanged(Record record, MktDataChangesSet updates) {
            s_uiHandler.post(() -> {
                IContractDetailsFragment4 fragment = m_fragment;
                if (fragment != null) {
                    updateUiFromRecord(fragment, record, updates);
                }
            });
        }
    };

    public MktDataSubscriptionLogic(Record record, IDataFlagsProvider flagsProvider) {
        m_record = record;
        m_flagsProvider = flagsProvider;
    }

    /** For fixed fields and no partition data. */
    public MktDataSubscriptionLogic(Record record, FlagsHolder flags) {
        this(record, new IDataFlagsProvider() {
            @Override
            public PartitionAllocationFlagsHolder partitionFlags() {
                return new PartitionAllocationFlagsHolder();
            }

            @Override
            public FlagsHolder marketFlags() {
                return flags;
            }
        });
    }

    public Record getRecord() {
        return m_record;
    }

    public IRecordListenerPartition getRecordListener() {
        return m_recordListener;
    }

    /** Shows the record's change in the fragment; by default its updateFromRecordUi. */
    public void updateUiFromRecord(IContractDetailsFragment4 parent, Record record, MktDataChangesSet changes) {
        parent.updateFromRecordUi(record, changes);
    }

    public void onBind(IContractDetailsFragment4 fragment) {
        m_fragment = fragment;
    }

    public void onUnBind() {
        m_fragment = null;
    }

    /** Asks for the record's fields (again, since the server may not know earlier listeners). */
    public void onSubscribe() {
        m_record.subscribe(m_recordListener, true);
        Control.instance().requestAdditiveMktData(m_record);
    }

    public void onUnSubscribe() {
        m_record.unsubscribe(m_recordListener, true);
    }
}
