package connect;

/** Told each time the connection to the trading server comes up or goes down. */
public interface IServiceListener {
    void onServices();
}
