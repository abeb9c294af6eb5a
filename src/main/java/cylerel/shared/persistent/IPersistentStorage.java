package cylerel.shared.persistent;

/**
 * App-wide storage kept across runs, shared by all users: the stored session token and the
 * dialogs the user asked not to see again.
 */
public interface IPersistentStorage {

    /**
     * Storage of the short-lived session (ST) token.
     */
    TokenStorage stStorage();

    boolean isDialogSuppressed(String dialogId);

    void suppressDialog(String dialogId);
}
