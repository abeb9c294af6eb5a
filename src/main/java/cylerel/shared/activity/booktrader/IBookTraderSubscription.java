package cylerel.shared.activity.booktrader;

/**
 * The book trader's subscription: its rows, and when the user last moved the ladder (ms; 0 never,
 * Long.MAX_VALUE while a finger is down).
 */
public interface IBookTraderSubscription {
    long lastMovement();
    void lastMovement(long time);
    BookTraderTableModel model();
}
