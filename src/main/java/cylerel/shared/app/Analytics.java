package cylerel.shared.app;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import utils.S;

/**
 * Usage events (deep links, direct debit, welcome screen steps), written to the app log.
 */
public final class Analytics {

    public enum Event {
        DEEP_LINK_DEPOSIT_FUNDS,
        DEEP_LINK_FINISH_APPLICATION,
        PROMOTION_NOTIFICATION_TAPPED,
        DD_LINK,
        DD_PUSH,
        DD_WEBAPP,
        DD_APPROVED,
        DD_DENIED,
        DD_ENABLED,
        WELCOME_SCREEN_OPEN,
        CAROUSER_INTERACTION,
        SIGN_UP,
        SIGN_UP_TAPPED,
        LOGIN_TAPPED
    }

    private static final Set<Event> s_loggedEvents = Collections.synchronizedSet(EnumSet.noneOf(Event.class));

    private Analytics() {
    }

    public static void logEvent(Event event, String value) {
        S.log("Analytics: " + event + "=" + value);
    }

    /**
     * Logs the event only the first time it happens in this process; repeats (each carousel drag,
     * for example) are skipped.
     */
    public static void logEventIfNeeded(Event event) {
        if (s_loggedEvents.add(event)) {
            S.log("Analytics: " + event);
        }
    }
}
