package cylerel.shared.activity.links;

/**
 * Common part of the logic that loads a list of links (server link sets shown in menus).
 */
public abstract class BaseLinksLogic {

    /**
     * Where the loading of a links list stands.
     */
    public enum STATE {
        LOADING,
        OK,
        FAILED
    }
}
