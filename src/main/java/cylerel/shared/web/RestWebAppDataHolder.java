package cylerel.shared.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * Where a REST web app page is and how it is shown: base URL, relative URL, title, display rules
 * and extra URI query. Filled with fluent setters and passed to the web app screen under
 * "cylerel.activity.webapp.url.data".
 */
public class RestWebAppDataHolder implements Parcelable {

    private String m_baseUrl;
    private String m_relUrl;
    private String m_title;
    private List m_displayRules;
    private Map<String, String> m_uriQuery;

    public RestWebAppDataHolder() {
    }

    public RestWebAppDataHolder baseUrl(String baseUrl) {
        m_baseUrl = baseUrl;
        return this;
    }

    public String baseUrl() {
        return m_baseUrl;
    }

    public RestWebAppDataHolder relUrl(String relUrl) {
        m_relUrl = relUrl;
        return this;
    }

    public String relUrl() {
        return m_relUrl;
    }

    public RestWebAppDataHolder title(String title) {
        m_title = title;
        return this;
    }

    public String title() {
        return m_title;
    }

    public RestWebAppDataHolder displayRules(List displayRules) {
        m_displayRules = displayRules;
        return this;
    }

    public List displayRules() {
        return m_displayRules;
    }

    public RestWebAppDataHolder uriQuery(Map<String, String> uriQuery) {
        m_uriQuery = uriQuery;
        return this;
    }

    public Map<String, String> uriQuery() {
        return m_uriQuery;
    }

    @Override
    public String toString() {
        return "RestWebAppDataHolder[baseUrl=" + m_baseUrl + ", relUrl=" + m_relUrl + ", title=" + m_title
                + ", displayRules=" + m_displayRules + ", uriQuery=" + m_uriQuery + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor. The display rules and the
     * query map go through Parcel.writeValue, so their elements must be parcelable values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_baseUrl);
        dest.writeString(m_relUrl);
        dest.writeString(m_title);
        dest.writeValue(m_displayRules);
        dest.writeValue(m_uriQuery);
    }

    @SuppressWarnings("unchecked")
    private RestWebAppDataHolder(Parcel in) {
        ClassLoader loader = RestWebAppDataHolder.class.getClassLoader();
        m_baseUrl = in.readString();
        m_relUrl = in.readString();
        m_title = in.readString();
        m_displayRules = (List) in.readValue(loader);
        m_uriQuery = (Map<String, String>) in.readValue(loader);
    }

    public static final Creator<RestWebAppDataHolder> CREATOR = new Creator<RestWebAppDataHolder>() {
        @Override
        public RestWebAppDataHolder createFromParcel(Parcel in) {
            return new RestWebAppDataHolder(in);
        }

        @Override
        public RestWebAppDataHolder[] newArray(int size) {
            return new RestWebAppDataHolder[size];
        }
    };
}
