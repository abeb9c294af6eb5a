package cylerel.impact.contractdetails3.sections;

import control.Record;

import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live orders of the contract of a contract details page: the orders are asked for while
 * the page's orders section is shown.
 */
public class ContractDetailsOrderSubscription extends BaseSubscription {
    private final ContractLiveOrdersTableModel m_model;

    public ContractDetailsOrderSubscription(SubscriptionKey key, Record record, ContractDetailsData cdData) {
        super(key);
        m_model = createTableModel(record, new ArrayList(), cdData);
    }

    /**
     * The table of the contract's orders.
     *
     * @param mdFlags the market data fields requested with the orders
     */
    public ContractLiveOrdersTableModel createTableModel(Record record, List mdFlags, ContractDetailsData cdData) {
        return new ContractLiveOrdersTableModel(record.conidExchObj(), mdFlags);
    }

    public ContractLiveOrdersTableModel getModel() {
        return m_model;
    }

    @Override
    protected void onSubscribe() {
        if (!m_model.isOrdersSubscribed()) {
            m_model.subscribeData();
        }
    }

    @Override
    protected void onUnsubscribe() {
        if (m_model.isOrdersSubscribed()) {
            m_model.unsubscribeData();
        }
    }
}
