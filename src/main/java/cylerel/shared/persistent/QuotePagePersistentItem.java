/*
 * Holds one watchlist in memory and turns it to and from JSON for storage. toJson writes the id,
 * the name and a "quotes" array of {conidEx, secType} objects, and fromJson reads that same shape
 * back, building each contract from its conidEx string and then setting its secType. The name can
 * be changed in place, while the id stays fixed.
 */
package cylerel.shared.persistent;

import amc.persistent.QuotePersistentItem;

import contract.ConidEx;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One watchlist (quote page) of the user: its id, its name and its contracts in display order.
 */
public class QuotePagePersistentItem {

    private final String m_id;
    private String m_name;
    private final Vector<QuotePersistentItem> m_quotes;

    public QuotePagePersistentItem(String id, String name, Vector<QuotePersistentItem> quotes) {
        m_id = id;
        m_name = name;
        // Null quotes become an empty vector, so quotes() and toJson never see null.
        m_quotes = quotes != null ? quotes : new Vector<>();
    }

    /**
     * The watchlist id, shared with the copy in the cloud storage; null for a page never stored
     * there.
     */
    public String id() {
        return m_id;
    }

    public String name() {
        return m_name;
    }

    public void name(String name) {
        m_name = name;
    }

    /**
     * The live vector is returned, so adding or removing quotes through it changes this page.
     */
    public Vector<QuotePersistentItem> quotes() {
        return m_quotes;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        // Android's org.json removes a key when it is given a null value, so a null id or name is
        // left out, and fromJson reads the missing key back as null.
        json.put("id", m_id);
        json.put("name", m_name);
        final JSONArray quotes = new JSONArray();
        for (QuotePersistentItem quote : m_quotes) {
            final JSONObject q = new JSONObject();
            q.put("conidEx", quote.conidExchObj().conIdExchange());
            q.put("secType", quote.secType());
            quotes.put(q);
        }
        json.put("quotes", quotes);
        return json;
    }

    public static QuotePagePersistentItem fromJson(JSONObject json) throws JSONException {
        final Vector<QuotePersistentItem> quotes = new Vector<>();
        // A missing "quotes" array gives a page with no contracts, but an entry without "conidEx"
        // throws JSONException.
        final JSONArray array = json.optJSONArray("quotes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                final JSONObject q = array.getJSONObject(i);
                final QuotePersistentItem quote = new QuotePersistentItem(new ConidEx(q.getString("conidEx")));
                quote.secType(q.optString("secType", null));
                quotes.add(quote);
            }
        }
        return new QuotePagePersistentItem(json.optString("id", null), json.optString("name", null), quotes);
    }
}
