/*
 * Computes push availability on demand from the user's persistent storage: a stored registration
 * id means available, otherwise unavailable with a localized reason. Also keeps a static,
 * thread-safe list of availability listeners that callers add and remove.
 */
package cylerel.shared.gcm;

import cylerel.shared.i18n.L;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cylerel.shared.R;

/**
 * The device's registration with the push service: push is available once the user's storage
 * holds a registration id of this device.
 */
public final class GcmRegistrationService {
    /**
     * Copy-on-write, so listeners can be added and removed from any thread.
     */
    private static final List<GcmAvailabilityListener> s_listeners = new CopyOnWriteArrayList<>();

    private GcmRegistrationService() {
    }

    public static GcmAvailability gcmAvailability() {
        final IUserPersistentStorage storage = UserPersistentStorage.instance();
        // A missing storage counts the same as a missing registration id.
        final boolean registered = storage != null && storage.getGcmRegistrationId() != null;
        return new GcmAvailability(registered, registered ? null : L.getString(R.string.PUSH_NOT_REGISTERED));
    }

    public static void addGcmAvailabilityListenerIfNeeded(GcmAvailabilityListener listener) {
        // Adding a listener that is already present leaves a single entry.
        if (!s_listeners.contains(listener)) {
            s_listeners.add(listener);
        }
    }

    public static void removeGcmAvailabilityListener(GcmAvailabilityListener listener) {
        s_listeners.remove(listener);
    }
}
