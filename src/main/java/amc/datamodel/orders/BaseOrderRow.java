/*
 * Wraps an OrderDataRecord as a table row and formats its fields for display, while holding
 * hierarchy state (parent ids and child shift level) set through the ISortableOrder setters. A row
 * built from a previous row inherits that state, and updateRecord swaps in a new record while
 * carrying over the old record's top-level OCA group id, so a refreshed row keeps its grouping
 * until it is recomputed. Most getters read m_record directly and expect it to be present;
 * orderId, ocaGroupId and getBgColorString return null when it is missing.
 */
package amc.datamodel.orders;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.SecType;

import orders.OrderDataRecord;

import utils.BaseDataRecord;
import utils.ISortableOrder;
import utils.StringUtils;

public abstract class BaseOrderRow extends BaseTableRow implements ISortableOrder {
    public OrderDataRecord m_record;
    public Long[] m_parents;
    public int m_childShiftLevel;
    /**
     * previousRow's parents array is shared by reference, not copied.
     */
    public BaseOrderRow(OrderDataRecord record, BaseOrderRow previousRow) {
        m_record = record;
        if (previousRow != null ) {
            m_parents = previousRow.parents();
            m_childShiftLevel = previousRow.childShiftLevel();
        }
    }
    
    public void updateRecord( OrderDataRecord record ) {
        // Read before the swap; with no old record, null is written onto the new record.
        String oldTopLevelId = m_record != null ? m_record.topLevelOcaGroupId() : null;
        m_record = record;
        if (m_record != null) {//new record may be null
            m_record.topLevelOcaGroupId( oldTopLevelId );
        }
    }

    public String getDescriptionPart1OrSymbol() {
        String descr = null;
        // Futures that allow disambiguation show the symbol; other types fall back from truncated
        // description to description part 1, then to the symbol.
        if ( SecType.isFuturesAndDisambiguationAllowed( m_record.secType() ) ) {
            descr = m_record.symbol();
        }
        else {
            final String descFull = m_record.truncatedDescription();
            descr = BaseUtils.isNotNull(descFull) ? descFull : m_record.contractDescription1();
            if (!BaseUtils.isNotNull(descr)) {
                descr = m_record.symbol();
            }
        }
        ConidEx conidEx = m_record.conidExchObj();
        // Combos append description part 4 after a space, for example symbol ES with part 4 DEC
        // becomes ES DEC.
        if ( conidEx != null && conidEx.isCombo() ) {
            String fut = m_record.contractDescription4();
            if ( !BaseUtils.isNull( fut ) ) {
                descr = StringUtils.concatAll(descr, " ", fut );
            }
        }
        return descr;
    }

    public String getDescriptionPart2() {
        return m_record.contractDescription2();
    }
    
    public String getDescription() {
        return m_record.orderDescription();
    }    

    /**
     * Built as fill @ price: with no formatted fill, cumFill 5 and no average price this gives 5 @
     * --, and a zero or missing cumFill gives -- @ followed by the price.
     */
    public String getFillString() {
        StringBuilder sb = new StringBuilder();

        String fill = m_record.formattedCumFill();
        if ( BaseUtils.isNull( fill ) ) {
            Number cumFill = m_record.cumFill();
            if ( cumFill != null && cumFill.intValue() != 0 ) {
                fill = cumFill.toString();
            } else {
                fill = "--";
            }
        }

        sb.append( fill );
        sb.append( " @ " );

        String avgPrice = m_record.avgPrice();
        if ( BaseUtils.isNull( avgPrice ) ) {
            avgPrice = "--";
        }
        return sb.append( avgPrice ).toString();
    }

    public int getBgColor() {
        String colorstr = m_record.bgColor();
        // A missing color falls back to white, as the foreground falls back to black.
        return colorstr == null ? TwsColor.WHITE : TwsColor.parseColor( colorstr );
    }

    public String getBgColorString() {
        return m_record == null ? null : m_record.bgColor();
    }

    public int getFgColor() {
        String colorstr = m_record.fgColor();
        return colorstr == null ? TwsColor.BLACK : TwsColor.parseColor( colorstr );
    }

    public String getStatus() {
        return m_record.orderStatus();
    }

    public String getOrderDetailsShort() {
        return m_record.orderDetailsShort();
    }

    public String contractSortKey() {
        return m_record.contractSortKey();
    }
    
    public String getAccount() {
        return m_record.account();
    }

    public Character getSide() {
        return m_record.side();
    }

    @Override public Long orderId() { 
        // The record key is expected to be a Long.
        return m_record == null ? null : (Long)m_record.key(); 
    }
    
    @Override public Long parentOrderId() { 
        return m_record.parentOderId();
    }    

    public String ocaGroupId() { 
        return m_record == null ? null: m_record.ocaGroupId(); 
    }

    @Override
    public Long orderTime() {
        return m_record.dataTimeLng();
    }    

    @Override
    public boolean isChildOrder() {
        return m_record.isChildOrder();
    }
    
    public int childShiftLevel() {
        return m_childShiftLevel;
    }
    
    @Override
    public void childShiftLevel( int level ) {
        m_childShiftLevel = level;
    }
    
    @Override
    public void parents( Long[] parentIds ) {
        m_parents = parentIds;
    }

    @Override
    public Long[] parents() {
        return m_parents;
    }

    public OrderDataRecord record() {
        return m_record;
    }
}
