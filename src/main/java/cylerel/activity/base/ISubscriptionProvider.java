/*
 * Gives access to a component's BaseSubscription.
 */
package cylerel.activity.base;

import cylerel.shared.activity.base.BaseSubscription;

public interface ISubscriptionProvider {
    BaseSubscription getSubscription();
}
