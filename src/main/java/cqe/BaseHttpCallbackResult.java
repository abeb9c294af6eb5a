package cqe;

/**
 * The reply of an HTTP request made by a BaseSSOAuthHttpCallback: its body as text.
 */
public class BaseHttpCallbackResult {
    private final String m_responseData;

    public BaseHttpCallbackResult(String responseData) {
        m_responseData = responseData;
    }

    public String responseData() {
        return m_responseData;
    }
}
