package cqe;

/**
 * The answer of a CQE service (CQEManager.requestService): the text to show the user.
 */
public class CqeServiceResponse {
    private final String m_text;

    public CqeServiceResponse(String text) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }
}
