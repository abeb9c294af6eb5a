package control;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mktdata.MktDataField;

/**
 * Snapshot market data of records.
 */
public class SnapshotRecordManager {
    /**
     * The market data fields of the exchanges that quote the best bid, ask and last.
     */
    public static final List<Integer> EXCHANGES_FLAGS = Collections.unmodifiableList(Arrays.asList(
            MktDataField.BBO_EXCHANGE_MAP,
            MktDataField.BID_NBBO_EXCHANGE_CODES,
            MktDataField.ASK_NBBO_EXCHANGE_CODES,
            MktDataField.LAST_NBBO_EXCHANGE_CODES));
}
