/*
 * Fills an orders-style table with alerts from an AlertsStorage created through Control, with rows
 * keyed by Long ids. subscribeData skips the request when the current account equals the storage's
 * last requested account; otherwise it clears the table to LOADING on the UI thread and, for a
 * non-null account, requests alerts, whose results come back through the inherited order listener
 * into updateOrdersUI. Rows are sorted oldest first by parsed order time and are not resorted on
 * in-place updates.
 */
package amc.datamodel.orders;

import account.Account;

import alerts.AlertsStorage;

import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;
import amc.table.ListState;

import com.connection.util.BaseUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import orders.OrderDataRecord;

import utils.AbstractStorage;
import utils.BaseDataRecord;
import utils.IComparator;
import utils.ICriteria;
import utils.S;
import utils.TimeUtilities;

public class AlertsLogic extends AbstractOrdersLogic {
    public final AlertsStorage m_alertsStorage = control().createAlertsStorage();
    public AlertRow m_fakeRow;
    
    public AlertsLogic( BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions) {
        super( tableModel, actions);
        m_fakeRow = new AlertRow( null, null);
        m_fakeRow.auxiliary( true);
    }

    @Override
    public void subscribeData() {
        super.subscribeData();
        
        final Account account = control().account();
        // Matching the last requested account leaves the table as it is and sends no new request.
        if ( BaseUtils.equals( account, m_alertsStorage.lastRequestedAccount() ) ) {
            S.log( String.format( "AlertsLogic.subscribeData: don't resubscribe since already subscribed to %s", account), true);
            return;
        }
        
        // The clearing is queued on the UI thread, so the alert request below may be issued before
        // it runs.
        runInUIThread( new Runnable() {
            @Override
            public void run() {
                tableModel().listState( ListState.LOADING, null);
                tableModel().removeAll();
            }
        });
        // With no account the table stays cleared in LOADING with nothing requested.
        if (account != null) {
            m_alertsStorage.requestAlerts( account, orderListener() );
        }
    }

    @Override
    public void unsubscribeData() {
        super.unsubscribeData();
        
        if (m_alertsStorage != null) {
            m_alertsStorage.unsubscribeForAlerts();
        }
    }

    @Override
    public void addFakeRow(List<BaseTableRow> rows, boolean resetUI) {
    }

    @Override
    public IComparator comparator( List<BaseTableRow> rows) {
        return TIME_COMPARATOR;
    }

    @Override
    public boolean needSortAfterUpdate( BaseDataRecord dr, BaseTableRow oldRow) {
        // In-place updates never move rows; only additions, removals and resets trigger the time
        // sort.
        return false;
    }


    @Override
    public void removeFakeRow(List<BaseTableRow> model) {
    }

    @Override
    public AbstractStorage storage() {
        return m_alertsStorage;
    }

    /**
     * Matches the first row whose record key equals key; each row is cast to BaseOrderRow.
     */
    public int indexOfRecord(final Long key) {
        return tableModel().rows().indexOf( new ICriteria() {
            @Override
            public boolean accept(Object o) {
                return ((Long)((BaseOrderRow)o).record().key()).equals( key);
            }
        });
    }

    @Override public int indexOfRecord(Object key) { return indexOfRecord( (Long)key); }

    public static final IComparator TIME_COMPARATOR = new AlertsComparator();
    
    public static class AlertsComparator implements IComparator {
        /**
         * One Calendar is reused for every date parse made by this comparator.
         */
        public final Calendar CALENDAR = Calendar.getInstance();
        @Override
        public int compare(Object o1, Object o2) {
            OrderDataRecord rec1 = ((BaseOrderRow)o1).record();
            // Rows without a record sort first.
            if (rec1 == null) {
                return -1;
            }
            
            OrderDataRecord rec2 = ((BaseOrderRow)o2).record();
            if (rec2 == null) {
                return 1;
            }
            
            
            Date date1 = null;
            try {
                date1 = TimeUtilities.parseFixDate( rec1.orderTime(), CALENDAR);
            } catch (Exception e) {
            }
            
            Date date2 = null;
            try {
                date2 = TimeUtilities.parseFixDate( rec2.orderTime(), CALENDAR);
            } catch (Exception e) {
            }

            // An order time that fails to parse counts as 0, so that row sorts before any row with
            // a parsed time.
            long time1 = date1 != null ? date1.getTime() : 0;
            long time2 = date2 != null ? date2.getTime() : 0;
            
            // Ascending: an earlier time returns -1 and comes first.
            return (time1 < time2 ? -1 : (time1 == time2 ? 0 : 1));
        }
    }
}
