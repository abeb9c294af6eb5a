package cylerel.shared.activity.orders;

/**
 * Provides a way to check whether manual order time is allowed for current order.
 */
public interface IManualOrderTimeAvailabilityProvider
{
    /**
     * The answer applies to the current order only.
     */
    boolean isManualOrderTimeSupported();
    /** Whether this is a new or modify order */
    boolean isNewOrder();
}
