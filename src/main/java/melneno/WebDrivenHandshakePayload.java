package melneno;

import com.connection.util.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload ("P") of the handshake a web-driven screen sends to the trading server: the web app
 * version ("V"), the selected account ("ACC") when there is one, and the extras of the screen.
 */
public abstract class WebDrivenHandshakePayload {
    private final String m_version;
    private final String m_account;

    public WebDrivenHandshakePayload(String version, String account) {
        m_version = version;
        m_account = account;
    }

    public String version() {
        return m_version;
    }

    public String account() {
        return m_account;
    }

    public JSONObject createPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("V", m_version);
        if (BaseUtils.isNotNull(m_account)) {
            payload.put("ACC", m_account);
        }
        putExtrasToPayload(payload);
        return payload;
    }

    public abstract void putExtrasToPayload(JSONObject payload) throws JSONException;
}
