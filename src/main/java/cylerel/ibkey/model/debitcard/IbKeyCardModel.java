package cylerel.ibkey.model.debitcard;

import AlvoVik.IPlatformAccessor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import utils.S;

/**
 * The IB Key debit cards of this device.
 */
public class IbKeyCardModel {

    /** Preference under which the IB Key module keeps the debit cards, as a JSON array. */
    private static final String DEBIT_CARDS = "DEBIT_CARDS";

    /**
     * The debit cards the IB Key module last stored; empty when there are none or they can't be
     * read.
     */
    public static List<String> getDebitCards(IPlatformAccessor platformAccessor) {
        final List<String> cards = new ArrayList<>();
        final String json = platformAccessor.fetchPrefStringValue(DEBIT_CARDS);
        if (json == null || json.isEmpty()) {
            return cards;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                cards.add(array.getString(i));
            }
        } catch (JSONException e) {
            S.err("IbKeyCardModel.getDebitCards: can't read the stored debit cards", e);
            cards.clear();
        }
        return cards;
    }
}
