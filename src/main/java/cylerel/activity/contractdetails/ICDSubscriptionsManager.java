package cylerel.activity.contractdetails;

import cylerel.shared.activity.base.BaseSubscription;

/**
 * Keeps the subscriptions of a contract details screen's sections, by the index of the contract
 * in the screen's carousel.
 */
public interface ICDSubscriptionsManager {
    void registerSubscription(BaseSubscription subscription, int carouselIndex);
}
