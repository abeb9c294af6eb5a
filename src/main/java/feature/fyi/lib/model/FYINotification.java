/*
 * Holds one notice, built directly or from server JSON by fromJSON. Its read flag can be flipped
 * in place, and update overwrites every field but the id from a newer copy. The id is the one
 * field fixed at construction, so it is what ties the copies of a notice together.
 */
package feature.fyi.lib.model;

import feature.fyi.lib.communication.FYIFields;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One FYI notice: its id, type, publish time, headline, content and whether the user read it.
 */
public class FYINotification {
    private final String m_id;
    private FYIType m_type;
    private Date m_date;
    private String m_headline;
    private String m_content;
    private boolean m_read;

    public FYINotification(String id, FYIType type, Date date, String headline, String content, boolean read) {
        m_id = id;
        m_type = type;
        m_date = date;
        m_headline = headline;
        m_content = content;
        m_read = read;
    }

    /**
     * Reads {"id", "type": {..}, "date" (ms since the epoch), "headline", "content", "read"}.
     */
    public static FYINotification fromJSON(JSONObject json) throws JSONException {
        // The id and the type object are required: getString and getJSONObject throw JSONException
        // when they are missing. The other fields fall back to the opt defaults: a missing date
        // becomes 0 (the epoch), and a missing read flag becomes false.
        return new FYINotification(json.getString(FYIFields.ID),
                FYIType.fromJSON(json.getJSONObject(FYIFields.TYPE)),
                new Date(json.optLong(FYIFields.DATE)),
                json.optString(FYIFields.HEADLINE),
                json.optString(FYIFields.CONTENT),
                json.optBoolean(FYIFields.READ));
    }

    public String id() {
        return m_id;
    }

    public FYIType type() {
        return m_type;
    }

    public Date date() {
        return m_date;
    }

    public String headline() {
        return m_headline;
    }

    public String content() {
        return m_content;
    }

    public boolean read() {
        return m_read;
    }

    /**
     * This setter is the only way to change the read flag outside of update.
     */
    public void read(boolean read) {
        m_read = read;
    }

    /**
     * Takes over the fields of a newer copy of the same notice.
     */
    public void update(FYINotification other) {
        // The ids are not compared here, so the caller must pass a copy of the same notice. The
        // Date is shared by reference with the other copy.
        m_type = other.m_type;
        m_date = other.m_date;
        m_headline = other.m_headline;
        m_content = other.m_content;
        m_read = other.m_read;
    }

    @Override
    public String toString() {
        return "FYINotification[id=" + m_id + ", type=" + m_type + ", date=" + m_date + ", read=" + m_read
                + ", headline=" + m_headline + "]";
    }
}
