package cylerel.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.Record;

import cylerel.app.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The ASX product data of a contract listed on the ASX, as the record's market data brings it: a
 * JSON object of the items to show, each a label and its value.
 */
public class AsxCdSectionWrapper {

    /** Fills the container with one row (the layout, with its label and value) per item, in order. */
    public static void inflateLayoutAndFillData(LayoutInflater inflater, ViewGroup container, int rowLayoutId, Record record) {
        JSONObject data = record.asxProductData();
        container.removeAllViews();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            View row = inflater.inflate(rowLayoutId, container, false);
            ((TextView) row.findViewById(R.id.label)).setText(key);
            ((TextView) row.findViewById(R.id.value)).setText(data.optString(key));
            container.addView(row);
        }
    }
}
