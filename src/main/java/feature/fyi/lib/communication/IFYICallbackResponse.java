package feature.fyi.lib.communication;

/**
 * Answer to one FYI request: onOK with the request id, or error with the server's text.
 */
public interface IFYICallbackResponse {

    void onOK(int reqId);

    void error(String errorMessage);
}
