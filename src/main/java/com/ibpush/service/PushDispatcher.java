package com.ibpush.service;

/**
 * Registration ids of the IB push service. An id the IB push service issued carries its prefix;
 * an id of another push provider gets the prefix when it is registered with the server.
 */
public final class PushDispatcher {
    public static final String IB_PUSH_PREFIX = "ibpush:";

    private PushDispatcher() {
    }

    public static boolean hasIbPushPrefix(String registrationId) {
        return registrationId != null && registrationId.startsWith(IB_PUSH_PREFIX);
    }

    public static String constructRegistrationId(String registrationId) {
        return IB_PUSH_PREFIX + registrationId;
    }
}
