/*
 * Keeps an orders table model in step with order updates and the selected account, handing row
 * creation, threading and user messages to an IOrdersPlatformDependentActions. Order updates
 * arrive through m_orderListener and account changes through m_accountListener, and both move onto
 * the UI thread through runInUIThread before touching the model. updateOrdersUI merges the changed
 * keys into the row list, then, after any structural change, recomputes OCA metadata, sorts,
 * trims, and finally sets the list state and fires a change. Subclasses supply storage, row
 * lookup, the comparator and the resort test, and may override the fake-row and OCA metadata
 * hooks.
 */
package amc.datamodel.orders;

import account.Account;
import account.IAccountListener;

import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;
import amc.table.ListState;

import control.Control;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import orders.IOrdersListener;
import orders.OrderDataRecord;

import utils.AbstractStorage;
import utils.BaseDataRecord;
import utils.CoreSettings;
import utils.IComparator;
import utils.ICriteria;
import utils.S;

/**
 * Handles account selection and orders response data for an orders table.
 * 
 * All platform-dependent functionalities is abstracted in {@link IOrdersPlatformDependentActions}.
 *
 */
public abstract class AbstractOrdersLogic {
    public final BaseRowTableModel m_tableModel;
    /**
     * Set on the first updateOrdersUI call and never cleared here; atomic so
     * ordersResponseReceived can be read from any thread.
     */
    public final AtomicBoolean m_ordersResponseReceived = new AtomicBoolean();
    public final IOrdersPlatformDependentActions m_actions;
    /**
     * When false, subscribeData and unsubscribeData at this level do nothing, so an account change
     * causes no resubscription.
     */
    public final boolean m_resubscribeOnAccountChange;
    
    /**
     * Defaults to resubscribing whenever the account changes.
     */
    public AbstractOrdersLogic( BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions) {
        this( tableModel, actions, true);
    }

    public AbstractOrdersLogic( BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions, boolean resubscribeOnAccountChange) {
        m_tableModel = tableModel;
        m_actions = actions;
        m_resubscribeOnAccountChange = resubscribeOnAccountChange;
    }
    
    public Control control() {
        return Control.instance();
    }
    
    public void subscribeData() {
        if (m_resubscribeOnAccountChange) {
            // The account listener calls subscribeData again on each account selection; subclasses
            // override subscribeData to issue their request after this call.
            control().addAccountListener(m_accountListener);
        }
    }

    public void unsubscribeData() {
        if (m_resubscribeOnAccountChange) {
            control().removeAccountListener(m_accountListener);
        }
    }

    public void setFilter(ICriteria crit  ) {
        // A null storage silently skips the filter.
        AbstractStorage storage = storage();
        if (storage != null) {
            storage.setFilter(crit);
        }        
    }

    /**
     * updatedRecs holds record keys rather than records; resetUI rebuilds the list from those keys
     * alone. sortByTime marks any structural change and triggers sorting, trimming and a full
     * table refresh.
     */
    public void updateOrdersUI(List<Object> updatedRecs, boolean resetUI) {
        m_ordersResponseReceived.set(true);
        boolean sortByTime = false;
        int size = updatedRecs.size();
        List<BaseTableRow> rows = m_tableModel.rows();
        
        if (resetUI) {
            //Remove all rows form the table, create from scratch depending on data
            rows.clear();
            sortByTime = true;
        }
        else {
            // The fake row is taken out first so it is not looked up or sorted with real rows;
            // addFakeRow puts it back at the end.
            removeFakeRow(rows);
        }
        
        for (int i = 0; i < size; i++) {
            Object key = updatedRecs.get(i);
            // A null record means the key no longer exists in storage, so its row is dropped.
            BaseDataRecord dr = storage().getOrderData(key);
            // -1 when no row has this key; after a reset the list has just been cleared.
            int index = indexOfRecord( key);
            
            if (dr == null) {
                // record no longer exists, delete from table
                if (index != -1) {
                    rows.remove(index);
                    sortByTime = true;
                }
                continue;
            }

            BaseTableRow oldRow = index != -1 ? rows.get(index) : null;
            // For an existing BaseOrderRow with an OrderDataRecord, newRow is not stored: the old
            // row is updated in place so its parents and shift level survive.
            BaseTableRow newRow = m_actions.createRow(dr, oldRow);
              
            if (index != -1) {
                if (!sortByTime) {
                    // needSortAfterUpdate is asked only while no earlier change has already
                    // demanded a sort.
                    sortByTime = needSortAfterUpdate(dr, oldRow); 
                }
                if ( oldRow instanceof BaseOrderRow && dr instanceof OrderDataRecord ) {
                    BaseOrderRow oldOrderRow = (BaseOrderRow) oldRow;
                    OrderDataRecord oldRecord = oldOrderRow.record();
                    OrderDataRecord newRecord = (OrderDataRecord) dr;
                    boolean ocaChanged = false;
                    if (oldRecord != null ) {
                        // Compared before the new record replaces the old one, recomputed after.
                        if ( !Objects.equals( oldRecord.ocaGroupId(), newRecord.ocaGroupId() ) || !Objects.equals( oldRecord.parentOderId(), newRecord.parentOderId() ) ) {
                            ocaChanged = true;
                        }
                    }
                    // updateRecord carries the old top-level OCA group id onto the new record,
                    // which is why a changed group or parent forces the recomputation below.
                    oldOrderRow.updateRecord( newRecord );
                    if ( ocaChanged ) {
                        updateTopLevelOcaGroupMetadata();
                    }
                } else {
                    // Other row types are replaced outright at the same position.
                    rows.set(index, newRow);                    
                }
            }
            else {
                // New rows are appended and then placed by the sort below.
                rows.add(newRow);
                sortByTime = true;
            }
        }//for
        
        if (sortByTime) {
            // Recomputed only after a structural change, before sorting and trimming.
            updateTopLevelOcaGroupMetadata();
            
            IComparator comparator = comparator(rows);
            if (comparator != null) {
                // A null comparator leaves rows in insertion order.
                CoreSettings.collectionSorter().sort(rows, comparator);
            }
            
            int maxRowsToShow = m_tableModel.maxRowsToShow();
            // Zero or less means no limit; with a limit of 100 and 105 rows, the last 5 after
            // sorting are dropped.
            if (maxRowsToShow > 0) {
                while (rows.size() > maxRowsToShow) {
                    rows.remove(rows.size() - 1);
                }
            }
        }
        
        // State is set before the fake row is added, so a fake row alone never makes the list
        // count as loaded.
        m_tableModel.listState( rows.isEmpty() ? ListState.EMPTY : ListState.LOADED, null);
        addFakeRow(rows, sortByTime);

        fireModelChange( sortByTime);
    }

    public void fireModelChange(boolean sortTakenPlace) {
        // A structural change refreshes the whole table; plain in-place updates fire a row update
        // with an empty index array.
        if (sortTakenPlace)  {
            m_tableModel.fireTableChanged();
        } else {
            m_tableModel.fireRowUpdated(new int[0]);
        }        
    }

    /**
     * Unsubscribe on destroy
     */
    public void destroy() {
        // Rows are cleared first; the unsubscribeOnDestroy hook can keep the subscription alive.
        m_tableModel.removeAll();
        if (unsubscribeOnDestroy()) {
            unsubscribeData();
        }
    }

    public boolean unsubscribeOnDestroy() { return true; }
    
    public void runInUIThread(Runnable runnable) {
        m_actions.runInUIThread(runnable);
    }

    /**
     * Hook, empty by default; subclasses may insert a placeholder row after a merge.
     */
    public void addFakeRow( List<BaseTableRow> rows, boolean sortTakenPlace) {}

    public void removeFakeRow( List<BaseTableRow> rows) {}

    /**
     * Must return -1 for a missing key, since updateOrdersUI branches on that value.
     */
    public abstract int indexOfRecord(Object key);
    
    /**
     * setFilter tolerates a null result here.
     */
    public abstract AbstractStorage storage();
    
    public abstract IComparator comparator(List<BaseTableRow> rows);
    
    /**
     * Asked only for rows that already exist, while no sort is pending.
     */
    public abstract boolean needSortAfterUpdate( BaseDataRecord dr, BaseTableRow oldRow);    

    /**
     * Override to update the top level OCA group metadata of the rows.
     */
    public void updateTopLevelOcaGroupMetadata() {
    }

    public final IAccountListener m_accountListener = new IAccountListener() {
        @Override
        public void accountSelected(final Account account) {
           if (S.debugEnabled()) S.debug( "AbstractOrdersLogic: accountChangeEvent. New account is: " + account );
           runInUIThread(() -> subscribeData() );
        }        
    };
    
    public BaseRowTableModel tableModel() {
        return m_tableModel;
    }

    public IOrdersListener orderListener() {
        return m_orderListener;
    }
    
    public final IOrdersListener m_orderListener = new IOrdersListener() {
        @Override
        public void ordersChanged( final List<Object> updatedRecs, final boolean modelReset) {
            // modelReset is passed on as resetUI, clearing all rows before the merge.
            runInUIThread(() ->  updateOrdersUI( updatedRecs, modelReset) );
        }

        @Override
        public void requestFailed( final String error) {
            // On failure the list shows ERROR and the user sees the message;
            // ordersResponseReceived is left unchanged.
            runInUIThread(() -> {
                m_tableModel.listState( ListState.ERROR, null);
                m_tableModel.fireTableChanged();
                m_actions.showUserMsg( error);
            } );
        }
    };

    public boolean ordersResponseReceived() {
        return m_ordersResponseReceived.get();
    }
}
