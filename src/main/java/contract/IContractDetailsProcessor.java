package contract;

/** Callback of a contract-details request. */
public interface IContractDetailsProcessor {
    void onTypeMenu(ContractDetails data);

    void fail(String reason);
}
