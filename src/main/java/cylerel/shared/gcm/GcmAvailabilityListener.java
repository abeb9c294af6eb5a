package cylerel.shared.gcm;

/**
 * Told when the availability of push notifications changes.
 */
public interface GcmAvailabilityListener {
    void onGcmAvailabilityUpdate(GcmAvailability gcmAvailability);
}
