package cylerel.activity.contractdetails4.section;

import contract.ContractDetails;
import contract.IContractDetailsProcessor;

import control.Control;
import control.IRecordListenerPartition;
import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails4.IContractDetailsFragment4;
import cylerel.activity.contractdetails4.MktDataSubscriptionLogic;
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import cylerel.shared.activity.base.BaseSubscription;

import mktdata.FlagsHolder;

import portfolio.PartitionAllocationFlagsHolder;

/**
 * Subscription of a section of the fourth contract details page: while subscribed it listens to
 * the contract's record for the section's fields and hands each change to the section's fragment
 * on the UI thread.
 */
public class ContractDetails4SectionSubscription extends BaseSubscription implements IRecordListenerPartition {
    private final ContractDetails4SectionFragLogic m_mktLogic;
    private final ContractDetailsData m_cdData;
    private final ContractDetails4SectionDescriptor m_sectionDescriptor;

    public ContractDetails4SectionSubscription(SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic, ContractDetailsData cdData,
                                               ContractDetails4SectionDescriptor sectionDescriptor) {
        super(key);
        m_mktLogic = fragLogic;
        m_cdData = cdData;
        m_sectionDescriptor = sectionDescriptor;
    }

    public ContractDetails4SectionFragLogic getMktLogic() {
        return m_mktLogic;
    }

    public ContractDetailsData getCdData() {
        return m_cdData;
    }

    public ContractDetails4SectionDescriptor getSectionDescriptor() {
        return m_sectionDescriptor;
    }

    /** The section's own fields for the contract. */
    public FlagsHolder marketFlags() {
        return m_sectionDescriptor.sectionMktDataFlags(m_cdData);
    }

    @Override
    public FlagsHolder flags() {
        return marketFlags();
    }

    @Override
    public PartitionAllocationFlagsHolder partitionFlags() {
        return m_sectionDescriptor.sectionPartitionFlags(m_cdData);
    }

    @Override
    public void onRecordChanged(Record record, MktDataChangesSet updates) {
        runOnUIThread(() -> {
            IBaseFragment fragment = fragment();
            if (fragment instanceof IContractDetailsFragment4) {
                ((IContractDetailsFragment4) fragment).updateFromRecordUi(record, updates);
            }
        });
    }

    /**
     * Asks for the record's data even when its fields were asked for before: the record may have
     * kept listeners from a session before this one, which the server does not know.
     */
    @Override
    protected void onSubscribe() {
        Record record = m_cdData.record();
        if (m_mktDataLogic == null) {
            m_mktDataLogic = createMktDataLogic(record, marketFlags(), partitionFlags());
        }
        if (m_mktDataLogic != null) {
            IBaseFragment fragment = fragment();
            if (fragment instanceof IContractDetailsFragment4) {
                m_mktDataLogic.onBind((IContractDetailsFragment4) fragment);
            }
            m_mktDataLogic.onSubscribe();
        } else {
            record.subscribe(this, true);
            Control.instance().requestAdditiveMktData(record);
        }
        onSubscribeImpl();
    }

    @Override
    protected void onUnsubscribe() {
        onUnsubscribeImpl();
        if (m_mktDataLogic != null) {
            m_mktDataLogic.onUnSubscribe();
        } else {
            m_cdData.record().unsubscribe(this, true);
        }
    }

    /** The section's market data logic, once createMktDataLogic gave one. */
    private MktDataSubscriptionLogic m_mktDataLogic;

    /**
     * The logic that listens to the section's record for it; null (the default) when this
     * subscription listens itself.
     */
    public MktDataSubscriptionLogic createMktDataLogic(Record record, FlagsHolder mktDataFlags, PartitionAllocationFlagsHolder partitionFlags) {
        return null;
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        super.preBind(fragment);
        if (m_mktDataLogic != null && fragment instanceof IContractDetailsFragment4) {
            m_mktDataLogic.onBind((IContractDetailsFragment4) fragment);
        }
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        if (m_mktDataLogic != null) {
            m_mktDataLogic.onUnBind();
        }
        super.postUnbind(fragment);
    }

    /**
     * Gets the contract's details (again when forced), then runs the opening of its screen on the
     * UI thread; it opens without them when the request fails.
     */
    public void openContractDetails(String conidEx, String secType, Runnable open, boolean forced) {
        Control.instance().getRecord(conidEx).requestContractDetails(new IContractDetailsProcessor() {
            @Override
            public void onTypeMenu(ContractDetails data) {
                runOnUIThread(open);
            }

            @Override
            public void fail(String reason) {
                runOnUIThread(open);
            }
        }, null, forced);
    }

    /** What a section does beyond the record when subscribed. */
    public void onSubscribeImpl() {
    }

    public void onUnsubscribeImpl() {
    }
}
