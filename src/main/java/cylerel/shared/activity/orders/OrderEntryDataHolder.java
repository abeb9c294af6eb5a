package cylerel.shared.activity.orders;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

/**
 * The order entry form's data: the texts its rows write for a yes/no parameter and for a value
 * that can't be had.
 */
public class OrderEntryDataHolder {
    public static final String YES = L.getString(R.string.YES);
    public static final String NO = L.getString(R.string.NO);
    public static final String N_A = L.getString(R.string.N_A);
}
