/*
 * A message with id "d" that serves both directions of order submission. createRequest and
 * createQuestionResponse build outgoing messages and leave the tag content to the request's own
 * toMessage. The MessageProxy constructor parses a reply twice: once into groups of repeated tags
 * that are re-added as typed tags, and once into m_parts, raw token runs split at each order id.
 * getWarnings pairs warning and text tags by position into OrderWarning objects. orderSubmitData
 * walks m_parts to give one OrderSubmitData per order.
 */
package orders;

import com.connection.util.BaseUtils;

import control.ServerReportablePromptMessagesCache;

import cqe.CQEManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.FixToken;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;
import messages.tags.StringTag;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseDataRecord;
import utils.S;

public class OrderSubmitMessage extends BaseMessage {

    /**
     * Numeric FIX ids boxed as Integers, used as keys into the parsed tag groups and compared
     * against raw token tags in orderSubmitData.
     */
    public static final Integer LOCAL_ORDER_ID = new Integer( FixTags.LOCAL_ORDER_ID.fixId() );  
    public static final Integer ORDER_ID = new Integer( FixTags.ORDER_ID.fixId() );  
    public static final Integer ORDER_STATUS = new Integer( FixTags.ORDER_STATUS.fixId() );
    public static final Integer PARENT_ORDER_ID = new Integer( FixTags.PARENT_ORDER_ID.fixId() );
    public static final Integer TEXT_ID = new Integer( FixTags.TEXT.fixId() );
    public static final Integer WARNING_MESSAGE_ID = new Integer( FixTags.WARNING_MESSAGE.fixId() );
    public static final Integer CQE_REJECT_REASON = new Integer( FixTags.CQE_REJECT_REASON.fixId() );

    public String orderStatus() {
        return FixTags.ORDER_STATUS.get( this );
    }
    
    public Long orderId() {
        return FixTags.ORDER_ID.get( this);
    }
    
    public String ocaGroupId() {
        return FixTags.OCA_GROUP_ID.get( this);
    }

    /**
     * The parent id is stored as a string tag and converted with BaseDataRecord.stringToLong on
     * each call.
     */
    public Long parentOrderId() {
        return BaseDataRecord.stringToLong( FixTags.PARENT_ORDER_ID.get( this) );
    }

    @Override
    public String obfuscateForLog(String str) {
        return obfuscateForPiiMsg(str);

    }

    /**
     * Set only by the MessageProxy constructor; each element is a list of FixTokens for one order.
     * It stays null on messages built for sending, and orderSubmitData then returns an empty list.
     */
    public List m_parts = null;

    public OrderSubmitMessage( String id) {
        super( id);
    }

    public OrderSubmitMessage() {
        this( "d");
    }
    
    /**
     * The same message text is parsed twice, and the two results serve different readers:
     * getWarnings reads the flattened tags, while orderSubmitData reads m_parts.
     */
    public OrderSubmitMessage( MessageProxy p) {
        this();
        
        MapIntToString rawParts = FixParsingHelper.splitToGroups( p.message() );

        // Every ORDER_ID token is a marker, so each part begins at an order id and holds the tags
        // that follow it up to the next one.
        m_parts = FixParsingHelper.splitByMarkersToList( new FixParsingHelper.Splitter() {
            @Override
            public boolean isMarker( int type) {
                return type == ORDER_ID.intValue();
            }
        }, p.message(), false);

        List localOrderIds = rawParts.getArr( LOCAL_ORDER_ID);
        List orderIds = rawParts.getArr( ORDER_ID);
        List orderStatus = rawParts.getArr( ORDER_STATUS);
        List parentOrderIds = rawParts.getArr( PARENT_ORDER_ID);
        List messages = rawParts.getArr( WARNING_MESSAGE_ID);
        List texts = rawParts.getArr( TEXT_ID);
        List cqeRejectReasons = rawParts.getArr( CQE_REJECT_REASON);
        // CQE extra data is collected from the same grouped parts and re-added below as
        // JSON_PAYLOAD tags, where getWarnings reads it back.
        List cqeAdditionalDataList = CQEManager.cqeAdditionalDataAsList(rawParts);

        // The OCA group id comes from the proxy's id map, not from the parsed message body.
        add( FixTags.OCA_GROUP_ID.mkTag( p.idMap() ) );

        // Each list is null when its tag did not appear in the reply, hence the checks. Values are
        // added in the order received, which keeps index i of each tag type aligned for
        // getWarnings.
        if (localOrderIds != null) {
            for (String localOrderId : (List<String>) localOrderIds) {
                add( FixTags.LOCAL_ORDER_ID.fromString( localOrderId ) );
            }
        }
        if (orderIds != null) {
            for (String orderId : (List<String>) orderIds ) {
                add( FixTags.ORDER_ID.fromString( orderId ) );
            }
        }

        if (orderStatus != null) {
            for (String orderStatusStr : (List<String>) orderStatus ) {
                add( FixTags.ORDER_STATUS.fromString( orderStatusStr ) );
            }
        }

        if (parentOrderIds != null) {
            for (String parentOrderId : (List<String>) parentOrderIds ) {
                add( FixTags.PARENT_ORDER_ID.fromString( parentOrderId ) );
            }
        }

        if (messages != null) {
            for (String str : (List<String>) messages ) {
                add( FixTags.WARNING_MESSAGE.fromString( str ) );

                // Besides becoming a tag, every warning string is recorded in
                // ServerReportablePromptMessagesCache.
                ServerReportablePromptMessagesCache.add(str);
            }
        }

        if (texts != null) {
            for (String text : (List<String>) texts ) {
                add( FixTags.TEXT.fromString( text ) );
            }
        }
        if (cqeRejectReasons != null) {
            for (String cqeRejectReason : (List<String>) cqeRejectReasons ) {
                add( FixTags.CQE_REJECT_REASON.fromString( cqeRejectReason ) );
            }
        }
        if (cqeAdditionalDataList != null) {
            for(String cqeAdditionalData : (List<String>)cqeAdditionalDataList) {
                add( FixTags.JSON_PAYLOAD.fromString(cqeAdditionalData));
            }
        }
    }

    /**
     * Sets a 30000 timeout and a request id, then lets the request add its own tags.
     * createQuestionResponse below does the same but adds no request id.
     */
    public static BaseMessage createRequest( final CreateOrderRequest req) {
        OrderSubmitMessage res = new OrderSubmitMessage();
        
        res.timeout( 30000L);
        
        res.addRequestId();
        
        req.toMessage( res);
        
        return res;
    }
    
    public static BaseMessage createQuestionResponse( final ConfirmOrderRequest req) {
        OrderSubmitMessage res = new OrderSubmitMessage();
        
        res.timeout( 30000L);
        
        req.toMessage( res);
        
        return res;
    }

    @Override public boolean isEncryptRequired() {
        return true;
    }

    /**
     * Pairs WARNING_MESSAGE and TEXT tags by position; the warning tag is the map key and the text
     * the message. Returns null when either list is empty, or when every pair is skipped.
     */
    public Map getWarnings() {
        List tags = getArray( FixTags.WARNING_MESSAGE);
        List texts = getArray( FixTags.TEXT);
        List cqeRejectReasons = getArray( FixTags.CQE_REJECT_REASON);
        List cqeAdditionalDataJson = getArray(FixTags.JSON_PAYLOAD);

        if (tags.isEmpty() || texts.isEmpty() ) {
            return null;
        }

        // Only as many pairs as the shorter list are used: 3 warnings and 2 texts yield at most 2
        // entries.
        int maxTextLen = tags.size();
        if (maxTextLen > texts.size() ) {
            maxTextLen = texts.size();
        }

        Map warningMap = null;

        for (int i = 0; i < maxTextLen; i++) {
            StringTag tagTag = (StringTag) tags.get( i);
            StringTag msgTag = (StringTag) texts.get( i);
            
            String tag = tagTag.value();
            String message = msgTag.value();
            
            // A pair with a null side is dropped, and its reject reason and JSON at that index are
            // not read.
            if (tag == null || message == null) {
                continue;
            }

            String cqeRejectReason = null;
            // Reject reason and JSON data are read at the same index i whenever their lists are
            // non-empty, so those lists are expected to line up with the warnings.
            if (!cqeRejectReasons.isEmpty()) {
                StringTag rejectReasonTag = (StringTag) cqeRejectReasons.get(i);
                cqeRejectReason = rejectReasonTag.value();
            }
            JSONObject cqeAdditionalData = null;
            if(!cqeAdditionalDataJson.isEmpty()) {
                StringTag cqeAdditionalDataTag = (StringTag)cqeAdditionalDataJson.get(i);
                String jsonStr = cqeAdditionalDataTag.value();
                // Unparseable JSON is logged and the warning is still stored, with null additional
                // data.
                try {
                    cqeAdditionalData = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    S.err("OrderSubmitMessage.getWarnings JSON object was not created from string: " +jsonStr);
                }
            }

            if (warningMap == null) {
                warningMap = new HashMap();
            }
            // Entries are keyed by warning tag, so a repeated tag keeps only its last text.
            warningMap.put( tag, new OrderWarning( message,cqeRejectReason,cqeAdditionalData) );
        }

        return warningMap;
    }
    
    /**
     * Immutable carrier for one warning text plus its optional CQE reject reason and parsed CQE
     * data.
     */
    public static class OrderWarning {
        public final String m_warningText;
        public final String m_cqeRejectReason;
        public final JSONObject m_cqeAdditionalData;

        public OrderWarning( String warningText,
                             String cqeRejectReason,
                             JSONObject cqeAdditionalData) {
            m_warningText = warningText;
            m_cqeRejectReason = cqeRejectReason;
            m_cqeAdditionalData = cqeAdditionalData;
        }

        /**
         * A warning counts as CQE when it carries a reject reason that BaseUtils.isNotNull
         * accepts.
         */
        public boolean cqeWarning() {
            return BaseUtils.isNotNull(m_cqeRejectReason);
        }

        public JSONObject cqeAdditionalData() {
            return m_cqeAdditionalData;
        }

        public String cqeRejectReason() {
            return m_cqeRejectReason;
        }

        public String warningText() {
            return m_warningText;
        }
    }

    /**
     * Builds one record per part in m_parts, in message order. A tag repeated within a part keeps
     * its last value, and a tag missing from a part leaves that field null.
     */
    public List orderSubmitData() {
        List res = new ArrayList();
        
        if (m_parts != null) {
            for (List part : (List<List>) m_parts) {
                String thisOrderStatus = null;
                Long thisOrderId = null;
                Long thisParentOrderId = null;
                String thisLocalOrderId = null;
                
                for (FixToken t : (List<FixToken>) part) {
                    int rawTag = t.tag();
                    String tagValue = t.getString();

                    if (rawTag == ORDER_STATUS.intValue() ) {
                        thisOrderStatus = tagValue;
                    } else if (rawTag == ORDER_ID.intValue() ) {
                        thisOrderId = BaseDataRecord.stringToLong( tagValue );
                    } else if (rawTag == PARENT_ORDER_ID.intValue() ) {
                        thisParentOrderId = BaseDataRecord.stringToLong( tagValue );
                    } else if (rawTag == LOCAL_ORDER_ID.intValue() ) {
                        thisLocalOrderId = tagValue;
                    }
                }

                res.add( new OrderSubmitData( thisOrderStatus, thisOrderId, thisParentOrderId, thisLocalOrderId) );
            }
        }
        
        return res;
    }
    
    /**
     * Immutable per-order summary produced by orderSubmitData; any field may be null when its tag
     * was not in that part.
     */
    public static class OrderSubmitData {
        public final String m_orderStatus;
        public final Long m_orderId;
        public final Long m_parentOrderId;
        public final String m_localOrderId;

        public OrderSubmitData( String orderStatus, Long orderId, Long parentOrderId, String localOrderId) {
            m_orderStatus = orderStatus;
            m_orderId = orderId;
            m_parentOrderId = parentOrderId;
            m_localOrderId = localOrderId;
        }

        public String localOrderId() {
            return m_localOrderId;
        }

        public Long orderId() {
            return m_orderId;
        }

        public String orderStatus() {
            return m_orderStatus;
        }

        public Long parentOrderId() {
            return m_parentOrderId;
        }
    }
}
