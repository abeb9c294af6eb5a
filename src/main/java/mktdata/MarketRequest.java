package mktdata;

import messages.BaseMessage;
import messages.tags.FixTags;

/**
 * Market-data request for one record. The record's server id goes with it, and the server keys
 * the market data it sends back by that id.
 */
public class MarketRequest extends BaseMessage {
    /** Message type of a market-data request. */
    public static final String TYPE = "M";

    private final String m_serverId;
    private final String m_conidEx;
    private final UDataFlagMask m_flags;

    /**
     * @param expiryType sent only when not null (the record sets it when EXPIRY_TYPE is requested)
     * @param partitionFlags encoded partition flags, or null for none
     * @param positionContext position context of the record, or null
     */
    public MarketRequest(String serverId, String conidEx, UDataFlagMask flags, Integer expiryType,
                         String partitionFlags, String positionContext) {
        super(TYPE);
        m_serverId = serverId;
        m_conidEx = conidEx;
        m_flags = flags;
        add(FixTags.SERVER_ID.mkTag(serverId));
        add(FixTags.CONIDEX.mkTag(conidEx));
        add(FixTags.MKT_DATA_FLAGS.mkTag(flags.encode()));
        if (expiryType != null) {
            add(FixTags.EXPIRY_TYPE.mkTag(expiryType));
        }
        if (partitionFlags != null) {
            add(FixTags.PARTITION_FLAGS.mkTag(partitionFlags));
        }
        if (positionContext != null) {
            add(FixTags.POSITION_CONTEXT.mkTag(positionContext));
        }
    }

    public void parentComboConidEx(String parentComboConidEx) {
        add(FixTags.PARENT_COMBO_CONIDEX.mkTag(parentComboConidEx));
    }

    public void isSortingSnapshot(boolean sortingSnapshot) {
        add(FixTags.SORTING_SNAPSHOT.mkTag(sortingSnapshot));
    }

    public String serverId() {
        return m_serverId;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public UDataFlagMask flags() {
        return m_flags;
    }
}
