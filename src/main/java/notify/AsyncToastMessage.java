package notify;

/** A notice the server pushes at any time, shown as a snackbar or a bottom sheet. */
public class AsyncToastMessage {
    private final String m_title;
    private final String m_text;

    public AsyncToastMessage(String title, String text) {
        m_title = title;
        m_text = text;
    }

    public String title() {
        return m_title;
    }

    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return "AsyncToastMessage[" + m_title + "]";
    }
}
