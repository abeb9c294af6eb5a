package cylerel.activity.selectcontract;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the lists the contract search shows before anything is typed (instrument suggestions,
 * predefined lists), put into the search's suggestion container.
 */
public abstract class BaseQuoteListContainerFragment extends BaseFragment<BaseSubscription> {
}
