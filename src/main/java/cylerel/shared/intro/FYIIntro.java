package cylerel.shared.intro;

import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.FYIType;

import java.util.Date;

/**
 * An intro notice: one the app shows among the FYI notices to present a feature. Its expanded
 * content is a view of the app's own.
 */
public class FYIIntro extends FYINotification {
    private final IFYIIntroInflater m_inflater;

    public FYIIntro(String id, FYIType type, Date date, String headline, IFYIIntroInflater inflater) {
        super(id, type, date, headline, null, false);
        m_inflater = inflater;
    }

    public IFYIIntroInflater inflater() {
        return m_inflater;
    }
}
