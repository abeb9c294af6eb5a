package account;

/**
 * Told when the list of the user's accounts (and allocation groups) changes.
 */
public interface AccountsListListener {
    void onAccountListChanged();
}
