package column;

import contract.SecType;

import cylerel.app.R;
import cylerel.shared.columnchooser.WebAppColumn;
import cylerel.shared.i18n.L;

import java.util.ArrayList;
import java.util.List;

import messages.tags.FixTags;

import mktdata.MktDataField;

/**
 * The columns that the contract details' market data panels offer, by id: title, fix tag and
 * market data field of each.
 */
public class WebAppColumnsDescriptorWrapper {
    /** The ids of a panel's columns until the user chooses others. */
    public static final String DEFAULT_MKT_PANEL_COLUMNS = "high,low,close,volume,avgVolume,high52,low52,lastSize";

    private WebAppColumnsDescriptorWrapper() {
    }

    /** Whether contracts of the type have a market data panel: those with market data. */
    public static boolean isMktPanelSupported(SecType secType) {
        return secType != null && secType != SecType.UNKNOWN;
    }

    /** Every column the market data panels offer, in the chooser's order. */
    public static List<WebAppColumn<?>> mktPanelColumns() {
        List<WebAppColumn<?>> columns = new ArrayList<>();
        columns.add(column("high", R.string.HIGH, FixTags.HIGH.fixId(), MktDataField.HIGH));
        columns.add(column("low", R.string.LOW, FixTags.LOW.fixId(), MktDataField.LOW));
        columns.add(column("close", R.string.CLOSE, FixTags.CLOSE.fixId(), MktDataField.CLOSE));
        columns.add(column("volume", R.string.VOLUME, FixTags.VOLUME.fixId(), MktDataField.VOLUME));
        columns.add(column("avgVolume", R.string.AVG_VOL, FixTags.AVG_DAILY_VOL.fixId(), MktDataField.AVG_DAILY_VOLUME));
        columns.add(column("high52", R.string.FTW_HIGH, FixTags.HIGH_52_WEEK.fixId(), MktDataField.HIGH_52_WEEK));
        columns.add(column("low52", R.string.FTW_LOW, FixTags.LOW_52_WEEK.fixId(), MktDataField.LOW_52_WEEK));
        columns.add(column("lastSize", R.string.LAST_SIZE, FixTags.LAST_SIZE.fixId(), MktDataField.LAST_SIZE));
        columns.add(column("bidSize", R.string.BID_SIZE, FixTags.BID_SIZE.fixId(), MktDataField.BID_SIZE));
        columns.add(column("askSize", R.string.ASK_SIZE, FixTags.ASK_SIZE.fixId(), MktDataField.ASK_SIZE));
        columns.add(column("changePercent", R.string.CHANGE_PERCENT, FixTags.CHANGE_PERCENT.fixId(), MktDataField.CHANGE_PERCENT));
        return columns;
    }

    /** The offered column of the id, or null. */
    public static WebAppColumn<?> mktPanelColumn(String id) {
        for (WebAppColumn<?> column : mktPanelColumns()) {
            if (column.getIdForLogOrAqa().equals(id)) {
                return column;
            }
        }
        return null;
    }

    private static WebAppColumn<?> column(String id, int titleId, int fixTag, int mktDataField) {
        return new WebAppColumn<>(id, L.getString(titleId), fixTag, mktDataField, R.id.market_data_value);
    }
}
