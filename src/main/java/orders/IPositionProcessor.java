package orders;

/**
 * Takes the position and market value of a contract in an account.
 */
public interface IPositionProcessor {
    void onAccountPosition(String position, String marketValue, String allocationId);

    void fail(String reason);
}
