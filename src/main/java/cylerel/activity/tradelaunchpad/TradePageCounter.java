package cylerel.activity.tradelaunchpad;

/**
 * A counter row of the trade page: its type, the title of its Orders &amp; Trades page and its
 * count as the server formats it, null when the server counts none of its kind.
 */
public final class TradePageCounter implements TradePageCounterColumn {

    public final TradePageCounterType type;
    public final String title;
    public final String count;

    public TradePageCounter(TradePageCounterType type, String title, String count) {
        this.type = type;
        this.title = title;
        this.count = count;
    }

    @Override
    public int getListItemType() {
        return Type.TradePageCounter.getId();
    }
}
