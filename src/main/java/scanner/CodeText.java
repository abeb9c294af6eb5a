package scanner;

/** A code with its text to show, such as a market-data availability code and its message. */
public class CodeText {
    private final String m_code;
    private final String m_text;

    public CodeText(String code, String text) {
        m_code = code;
        m_text = text;
    }

    public String code() {
        return m_code;
    }

    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return m_code + ":" + m_text;
    }
}
