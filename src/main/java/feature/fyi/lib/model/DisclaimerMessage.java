package feature.fyi.lib.model;

/**
 * The disclaimer text the user must read before an FYI type is shown.
 */
public class DisclaimerMessage {
    private final FYIType m_fyiType;
    private final String m_text;

    public DisclaimerMessage(FYIType fyiType, String text) {
        m_fyiType = fyiType;
        m_text = text;
    }

    public FYIType fyiType() {
        return m_fyiType;
    }

    public String text() {
        return m_text;
    }
}
