package cylerel.shared.bulletin;

/**
 * An activity that shows notification counters and refreshes them when told.
 */
public interface INotificationsUIListener {

    /**
     * The FYI, bulletin or push message counts changed.
     */
    void onFyisUpdated();

    void onInNutshellFyiCountUpdated();
}
