package feature.fyi.lib.communication;

/**
 * Answer to a request for the extended HTML of a notification.
 */
public interface IFYIHtmlResponseCallback {

    void onHtml(String html);

    void error(String errorMessage);
}
