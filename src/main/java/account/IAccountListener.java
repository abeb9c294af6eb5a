package account;

/** Told when the user selects another account. */
public interface IAccountListener {
    void accountSelected(Account account);
}
