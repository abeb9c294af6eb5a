package orders;

/**
 * Takes the account related data (buying power, available funds...) of an account.
 */
public interface IAccountRelatedDataProcessor {
    void onAccountRelatedData(AccountRelatedData data);

    void fail(String failInfo);
}
