package cylerel.shared.activity.liveorders;

/**
 * The row under the live orders that names the market data provider (GFIS attribution).
 */
public class LiveOrderGfisRow extends LiveOrderRow {

    public LiveOrderGfisRow() {
        super(null, null);
        auxiliary(true);
    }
}
