package notify;

/** A step-by-step dialog the server pushes at any time: its title and its content. */
public class AsyncWizardMessage {
    private final String m_title;
    private final String m_content;

    public AsyncWizardMessage(String title, String content) {
        m_title = title;
        m_content = content;
    }

    public String title() {
        return m_title;
    }

    public String content() {
        return m_content;
    }

    @Override
    public String toString() {
        return "AsyncWizardMessage[" + m_title + "]";
    }
}
