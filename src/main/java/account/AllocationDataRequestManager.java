package account;

/**
 * Hands the allocation data of the session (global models, allocation groups and profiles) to
 * the listeners that ask for it. The login reply brings the session's accounts and allocation
 * data (AllocationDataHolder), so each request is answered at once and no listener waits.
 */
public class AllocationDataRequestManager {
    /** The kinds of allocation data. */
    public enum RequestType {
        GLOBAL_MODELS,
        GROUPS_PROFILES
    }

    /** Tells the listener that the data of that type is there. */
    public void request(RequestType type, Runnable listener) {
        listener.run();
    }

    /** Nothing waits for data, so there is nothing to drop. */
    public void unSubscribe(Runnable listener) {
    }
}
