package control;

import com.connection.util.BaseError;

import java.util.Arrays;
import java.util.List;

/**
 * An error the server reports by code in a failed login reply. The known codes are listed here;
 * the text shown is the reason's own unless the server sends a title and description for it.
 */
public class ServerErrorReason extends BaseError {
    /** The server has no room for the session: the client drops the connection. */
    public static final ServerErrorReason OUT_OF_RESOURCES_ERROR =
            new ServerErrorReason(200, "The server is busy. Please try again later.", false);
    /** The user name is valid but not for the chosen mode: live credentials on paper or the reverse. */
    public static final ServerErrorReason PROD_PAPER_INVALID_LOGIN =
            new ServerErrorReason(201, "This user name cannot log in to the selected trading mode.", false);

    private static final List<ServerErrorReason> s_known =
            Arrays.asList(OUT_OF_RESOURCES_ERROR, PROD_PAPER_INVALID_LOGIN);

    private final int m_code;
    private final boolean m_needSpecificProcessing;
    private String m_url;
    private String m_title;
    private String m_errorDescription;

    private ServerErrorReason(int code, String text, boolean needSpecificProcessing) {
        super(text);
        m_code = code;
        m_needSpecificProcessing = needSpecificProcessing;
    }

    /** A fresh reason for a known code, free to change, or null for an unknown code. */
    public static ServerErrorReason findError(int code) {
        for (ServerErrorReason reason : s_known) {
            if (reason.m_code == code) {
                return copy(reason);
            }
        }
        return null;
    }

    /** A copy of the reason that carries the URL the server sent with it. */
    public static ServerErrorReason recreateError(ServerErrorReason reason, String url) {
        ServerErrorReason copy = copy(reason);
        copy.m_url = url;
        return copy;
    }

    public static boolean isProdPaperInvalidLogin(BaseError error) {
        return error instanceof ServerErrorReason
                && ((ServerErrorReason) error).m_code == PROD_PAPER_INVALID_LOGIN.m_code;
    }

    private static ServerErrorReason copy(ServerErrorReason reason) {
        ServerErrorReason copy = new ServerErrorReason(reason.m_code, reason.ownText(), reason.m_needSpecificProcessing);
        copy.m_url = reason.m_url;
        copy.m_title = reason.m_title;
        copy.m_errorDescription = reason.m_errorDescription;
        return copy;
    }

    public int code() {
        return m_code;
    }

    /** True when the title and description are to be taken from the server reply. */
    public boolean needSpecificProcessing() {
        return m_needSpecificProcessing;
    }

    public String url() {
        return m_url;
    }

    public String title() {
        return m_title;
    }

    public ServerErrorReason title(String title) {
        m_title = title;
        return this;
    }

    public String errorDescription() {
        return m_errorDescription;
    }

    public ServerErrorReason errorDescription(String errorDescription) {
        m_errorDescription = errorDescription;
        return this;
    }

    /** The server's description when one was set, else the reason's own text. */
    @Override
    public String text() {
        return m_errorDescription != null ? m_errorDescription : ownText();
    }

    private String ownText() {
        return super.text();
    }
}
