package cylerel.shared.activity.alerts;

/**
 * The subscription of the alerts list screen, as the subscription manager hands it out.
 */
public interface IAlertsSubscription {
}
