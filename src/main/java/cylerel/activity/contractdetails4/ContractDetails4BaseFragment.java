package cylerel.activity.contractdetails4;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails.ICDSubscriptionsManager;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the fourth contract details page and its sections: each reads its contract and section
 * from its arguments and has a section subscription that brings it the record's changes.
 *
 * @param <T> type of the subscription
 */
public abstract class ContractDetails4BaseFragment<T extends ContractDetails4SectionSubscription> extends BaseFragment<T>
        implements IContractDetailsFragment4 {
    private ContractDetails4SectionFragLogic m_fragmentLogic;

    public ContractDetails4SectionFragLogic fragmentLogic() {
        if (m_fragmentLogic == null) {
            m_fragmentLogic = new ContractDetails4SectionFragLogic(requireArguments(), this);
        }
        return m_fragmentLogic;
    }

    public abstract T createSubscriptionImpl(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic,
                                             ContractDetailsData contractDetailsData, Object... extraData);

    @Override
    public T createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return createSubscriptionImpl(key, fragmentLogic(), fragmentLogic().cdData(), params);
    }

    @Override
    public ICDSubscriptionsManager subscriptionManager() {
        return fragmentLogic().subscriptionManager();
    }
}
