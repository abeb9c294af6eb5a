package stubs;

/**
 * Stands in for the trading server's currency pairs that the Impact currency converter converts
 * through: AUD.USD (sec type CASH on IDEALPRO, priced in USD) joins the world's contracts, so the
 * converter finds it by the contract search, previews and submits its order like any other; a
 * buy fills into an AUD position and takes its USD price off the account's cash, a sell the
 * other way round (StubWorld).
 * It also says which contracts the Impact app may trade (IMPACT_TRADE_ELIGIBLE of the market data):
 * stocks and options; the others (the bond, the crypto, the currency pair) not.
 */
public class ImpactService {
    /** The conid of the AUD.USD pair. */
    public static final int AUD_USD_CONID = 14433401;

    public ImpactService(TradingServerStub server) {
        server.world().contracts().put(AUD_USD_CONID, new StubWorld.Contract(AUD_USD_CONID, "AUD.USD", "CASH", "IDEALPRO",
                "USD", "AUSTRALIAN DOLLAR", 0.6498, 0.6502, 0.6500, 0.6480));
    }

    /** Adds IMPACT_TRADE_ELIGIBLE to the market data when the flags ask for it. */
    static void tradeEligible(messages.BaseMessage msg, mktdata.UDataFlagMask flags, StubWorld.Contract c) {
        if (flags.isSet(mktdata.MktDataField.IMPACT_TRADE_ELIGIBLE)) {
            msg.add(messages.tags.FixTags.IMPACT_TRADE_ELIGIBLE.mkTag("STK".equals(c.m_secType) || "OPT".equals(c.m_secType)));
        }
    }
}
