package utils;

/**
 * What an error dialog shows: its message.
 */
public class AdvErrorDialogData {
    private final String m_msg;

    public AdvErrorDialogData(String msg) {
        m_msg = msg;
    }

    public String msg() {
        return m_msg;
    }
}
