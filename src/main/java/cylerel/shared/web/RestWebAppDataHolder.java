/*
 * Carries a web app page's settings from the screen that opens it to the web app screen: callers
 * chain the setters, and the object then travels in an Intent as a Parcelable. writeToParcel and
 * the private Parcel constructor must handle the eighteen fields in the same order with matching
 * calls, since a parcel holds no field names. clone gives a per-launch copy whose lists, map and
 * array are separate, while the immutable strings and the Integer stay shared.
 */
package cylerel.shared.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where a REST web app page is and how it is shown: base URL, relative URL, title, display rules,
 * extra URI query, the contract and other values the page is opened with, and whether it skips SSO. Filled with fluent setters and passed to the web app screen under
 * "cylerel.activity.webapp.url.data".
 */
public class RestWebAppDataHolder implements Parcelable, Cloneable {

    private String m_baseUrl;
    private String m_relUrl;
    private String m_title;
    /**
     * Untyped list; after parceling it comes back as whatever List type Parcel.readValue builds,
     * not necessarily the type the caller set.
     */
    private List m_displayRules;
    private Map<String, String> m_uriQuery;
    /**
     * Nullable; writeValue records null, so an unset contract id stays null after the trip instead
     * of becoming 0.
     */
    private Integer m_conid;
    private String m_conidExStr;
    private String m_from;
    private String m_widgetsList;
    /**
     * Null and an empty array stay distinct through the parcel, since writeStringArray writes null
     * apart from length 0.
     */
    private String[] m_tradingIneligibilityReasons;
    private String m_extraParamsFormatted;
    private boolean m_skipSsoAuthentication;
    private String m_lensCodeName;
    private String m_companyName;
    private String m_tradeExecId;
    private String m_accountAllocationId;
    private String m_valueForAllAccounts;
    private boolean m_simplifiedMode;

    /**
     * Every field starts null or false, and the fluent setters fill only what a launch needs.
     */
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

    public RestWebAppDataHolder conid(Integer conid) {
        m_conid = conid;
        return this;
    }

    public Integer conid() {
        return m_conid;
    }

    public RestWebAppDataHolder conidExStr(String conidExStr) {
        m_conidExStr = conidExStr;
        return this;
    }

    public String conidExStr() {
        return m_conidExStr;
    }

    /**
     * Where the web app was opened from (e.g. "CD" for contract details).
     */
    public RestWebAppDataHolder from(String from) {
        m_from = from;
        return this;
    }

    public String from() {
        return m_from;
    }

    public RestWebAppDataHolder widgetsList(String widgetsList) {
        m_widgetsList = widgetsList;
        return this;
    }

    public String widgetsList() {
        return m_widgetsList;
    }

    public RestWebAppDataHolder tradingIneligibilityReasons(String[] reasons) {
        m_tradingIneligibilityReasons = reasons;
        return this;
    }

    public String[] tradingIneligibilityReasons() {
        return m_tradingIneligibilityReasons;
    }

    /**
     * Extra URL query, already formatted as "name=value&amp;name=value".
     */
    public RestWebAppDataHolder extraParamsFormatted(String extraParamsFormatted) {
        m_extraParamsFormatted = extraParamsFormatted;
        return this;
    }

    public String extraParamsFormatted() {
        return m_extraParamsFormatted;
    }

    public RestWebAppDataHolder skipSsoAuthentication(boolean skip) {
        m_skipSsoAuthentication = skip;
        return this;
    }

    public boolean skipSsoAuthentication() {
        return m_skipSsoAuthentication;
    }

    public RestWebAppDataHolder lensCodeName(String lensCodeName) {
        m_lensCodeName = lensCodeName;
        return this;
    }

    public String lensCodeName() {
        return m_lensCodeName;
    }

    public RestWebAppDataHolder companyName(String companyName) {
        m_companyName = companyName;
        return this;
    }

    public String companyName() {
        return m_companyName;
    }

    public RestWebAppDataHolder tradeExecId(String tradeExecId) {
        m_tradeExecId = tradeExecId;
        return this;
    }

    public String tradeExecId() {
        return m_tradeExecId;
    }

    public RestWebAppDataHolder accountAllocationId(String accountAllocationId) {
        m_accountAllocationId = accountAllocationId;
        return this;
    }

    public String accountAllocationId() {
        return m_accountAllocationId;
    }

    /**
     * The account code the web app expects when all accounts (or no single account) are chosen.
     */
    public RestWebAppDataHolder valueForAllAccounts(String valueForAllAccounts) {
        m_valueForAllAccounts = valueForAllAccounts;
        return this;
    }

    public String valueForAllAccounts() {
        return m_valueForAllAccounts;
    }

    public RestWebAppDataHolder simplifiedMode(boolean simplifiedMode) {
        m_simplifiedMode = simplifiedMode;
        return this;
    }

    public boolean simplifiedMode() {
        return m_simplifiedMode;
    }

    /**
     * A copy to change per launch without touching this holder; the lists and maps are copied too.
     */
    @Override
    @SuppressWarnings("unchecked")
    public RestWebAppDataHolder clone() {
        try {
            // Object.clone copies each field reference; strings and the Integer are immutable, so
            // only the collections and the array need fresh copies below.
            RestWebAppDataHolder copy = (RestWebAppDataHolder) super.clone();
            // The copies are shallow: the new list or map holds the same element objects, so a
            // mutable display rule is still shared with this holder.
            copy.m_displayRules = m_displayRules != null ? new ArrayList(m_displayRules) : null;
            copy.m_uriQuery = m_uriQuery != null ? new HashMap<>(m_uriQuery) : null;
            copy.m_tradingIneligibilityReasons = m_tradingIneligibilityReasons != null ? m_tradingIneligibilityReasons.clone() : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // This can't happen while the class implements Cloneable, so it becomes an unchecked
            // exception instead of a declared one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Only the fields that locate the page and its contract are listed; the widgets, account,
        // company and mode fields are left out.
        return "RestWebAppDataHolder[baseUrl=" + m_baseUrl + ", relUrl=" + m_relUrl + ", title=" + m_title
                + ", displayRules=" + m_displayRules + ", uriQuery=" + m_uriQuery + ", conid=" + m_conid
                + ", conidEx=" + m_conidExStr + ", from=" + m_from + ", skipSso=" + m_skipSsoAuthentication
                + ", lens=" + m_lensCodeName + "]";
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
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
        // writeValue stores a type tag with each value, which lets null, a List or a Map be read
        // back by readValue.
        dest.writeValue(m_displayRules);
        dest.writeValue(m_uriQuery);
        dest.writeValue(m_conid);
        dest.writeString(m_conidExStr);
        dest.writeString(m_from);
        dest.writeString(m_widgetsList);
        // A null array is written with a -1 length, which createStringArray turns back into null.
        dest.writeStringArray(m_tradingIneligibilityReasons);
        dest.writeString(m_extraParamsFormatted);
        // Booleans go in as 1 or 0 and are read back as true for any non-zero int.
        dest.writeInt(m_skipSsoAuthentication ? 1 : 0);
        dest.writeString(m_lensCodeName);
        dest.writeString(m_companyName);
        dest.writeString(m_tradeExecId);
        dest.writeString(m_accountAllocationId);
        dest.writeString(m_valueForAllAccounts);
        // For example, reading one string too few, such as skipping m_companyName, would put the
        // trade execution id into companyName and shift every field after it.
        dest.writeInt(m_simplifiedMode ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    private RestWebAppDataHolder(Parcel in) {
        // readValue needs a class loader to rebuild any Parcelable elements of the list or map.
        ClassLoader loader = RestWebAppDataHolder.class.getClassLoader();
        m_baseUrl = in.readString();
        m_relUrl = in.readString();
        m_title = in.readString();
        // Unchecked casts: readValue returns the collection type it builds, so a caller that set
        // another List or Map implementation gets a different one back.
        m_displayRules = (List) in.readValue(loader);
        m_uriQuery = (Map<String, String>) in.readValue(loader);
        m_conid = (Integer) in.readValue(loader);
        m_conidExStr = in.readString();
        m_from = in.readString();
        m_widgetsList = in.readString();
        m_tradingIneligibilityReasons = in.createStringArray();
        m_extraParamsFormatted = in.readString();
        m_skipSsoAuthentication = in.readInt() != 0;
        m_lensCodeName = in.readString();
        m_companyName = in.readString();
        m_tradeExecId = in.readString();
        m_accountAllocationId = in.readString();
        m_valueForAllAccounts = in.readString();
        m_simplifiedMode = in.readInt() != 0;
    }

    /**
     * Android reads the holder back out of an Intent through this public static field, which must
     * be named CREATOR.
     */
    public static final Creator<RestWebAppDataHolder> CREATOR = new Creator<RestWebAppDataHolder>() {
        @Override
        public RestWebAppDataHolder createFromParcel(Parcel in) {
            return new RestWebAppDataHolder(in);
        }

        @Override
        public RestWebAppDataHolder[] newArray(int size) {
            // Parcel uses this for typed arrays of holders; every slot starts null.
            return new RestWebAppDataHolder[size];
        }
    };
}
