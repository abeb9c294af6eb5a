package cylerel.impact.app.web;

/**
 * A web app's link to the trading server: remembers the server requests the web app sent, so
 * that they can be dropped when the web app goes away.
 */
public interface IWebappToIserverBridge {

    void registerRequestIdAsSent(String reqId);

    void unregisterRequestIdAsSent(String reqId);
}
