package cylerel.shared.app;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import utils.S;
import utils.StringUtils;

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
        LOGIN_TAPPED,
        EXCEPTION
    }

    /**
     * Names of the values reported with an event.
     */
    public enum Param {
        METHOD("method"),
        ERROR("error");

        private final String m_id;

        Param(String id) {
            m_id = id;
        }

        public String id() {
            return m_id;
        }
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

    /**
     * A problem worth reporting though the app goes on: logged as an error with its values.
     */
    public static void logCrashlyticsEvent(Event event, Throwable problem, Map<String, String> params) {
        S.err("Analytics: " + event + " " + params, problem);
    }

    /**
     * The value in the encrypted form used in reports instead of the plain text (user names).
     * Null stays null.
     */
    public static String encrypt(String value) {
        return StringUtils.encryptWithMac(value);
    }
}
