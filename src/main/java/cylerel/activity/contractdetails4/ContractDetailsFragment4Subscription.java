/*
 * Keeps the market-data subscription and tab list for a version-4 contract details screen.
 * rebuildTabs gathers market and partition flags from every tab and from the bottom-sheet and
 * top-panel sections into two holders that one shared record listener reports. The constructor
 * registers a local broadcast receiver, builds the tabs and asks for the overnight-trading link.
 * The receiver turns editor-closed and button-order broadcasts into atomic request flags for the
 * fragment to act on. updateFromRecord tracks availability, option-trader permission and allowed
 * sections, and cleanup unregisters the receiver and detaches the listener before the superclass
 * cleanup.
 */
package cylerel.activity.contractdetails4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connection.util.BaseUtils;

import control.Control;
import control.IRecordListener;
import control.IRecordListenerPartition;
import control.LinksCache;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription;
import cylerel.app.TwsApp;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.util.ContractDetailsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import links.ILinksProcessor;
import links.LinkData;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import portfolio.PartitionAllocationFlagsHolder;

public class ContractDetailsFragment4Subscription extends ContractDetails4SectionSubscription implements IPricePanelViewModel4Listener {
    public String m_mktDataAvailability;
    public boolean m_optionTraderAllowed;
    /**
     * Key set of the record's webSectionsAndParamsCD4 map, as last seen by updateFromRecord; it
     * stays null until a record supplies a non-null map.
     */
    public Set m_allowedSections;

    /**
     * Overnight trading 'learn more' property
    */
    public final MutableLiveData<Boolean> m_overnightLinkAvailable = new MutableLiveData<>(false);
    /**
     * Holds the first entry of the "overnight_trading" link list; it is written only on the UI
     * thread and stays null if no non-empty list arrives.
     */
    public LinkData m_overnightLearnMoreLinkData = null;
    public final List m_tabs = new ArrayList();


    /**
     * The aggregated listener returns these same holder instances, so rebuildTabs can clear and
     * refill them without replacing the listener.
     */
    public final FlagsHolder m_componentsFlags = new FlagsHolder();
    public PartitionAllocationFlagsHolder m_partitionComponentsFlags = new PartitionAllocationFlagsHolder();

    /**
     * One listener stands for all tabs and sections, so the record sees a single subscription
     * whose flags are the union of theirs.
     */
    public final IRecordListenerPartition m_aggregatedRecordListener = new IRecordListenerPartition() {
        @Override
        public PartitionAllocationFlagsHolder partitionFlags() {
            return m_partitionComponentsFlags;
        }

        @Override
        public FlagsHolder flags() {
            return m_componentsFlags;
        }

    };

    /**
     * The receiver sets these to true and nothing in this class resets them; the getters below let
     * the caller read and clear them.
     */
    public final AtomicBoolean m_tabsRefreshClearingSelectionRequested = new AtomicBoolean(false);
    public final AtomicBoolean m_tabsRefreshRetainingSelectionRequested = new AtomicBoolean(false);

    public final AtomicBoolean m_buySellButtonsOrderChangeRequested = new AtomicBoolean(false);

    public final BroadcastReceiver m_broadcastsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if (BaseUtils.equals("TABS_EDITOR_CLOSED", intentAction)) {
                m_tabsRefreshClearingSelectionRequested.set(true);
            } else if (BaseUtils.equals("SECTIONS_EDITOR_CLOSED", intentAction)) {
                m_tabsRefreshRetainingSelectionRequested.set(true);
            } else if (BaseUtils.equals("BUYSELL_BUTTONS_ORDER_CHANGES", intentAction)) {
                // When the attached fragment is a ContractDetailsFragment4 the buttons panel is
                // refreshed at once; otherwise the request is kept in
                // m_buySellButtonsOrderChangeRequested until a fragment can handle it.
                final IBaseFragment fragment = fragment();
                if (fragment instanceof ContractDetailsFragment4) {
                    ((ContractDetailsFragment4) fragment).refreshButtonsPanel();
                } else {
                    m_buySellButtonsOrderChangeRequested.set(true);
                }
            }
        }
    };

    public ContractDetailsFragment4Subscription(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragmentLogic, ContractDetailsData cdData) {
        super(key, fragmentLogic, cdData, ContractDetails4SectionDescriptor.MAIN_CONTAINER);
        // The filter lists the same three actions the receiver tells apart; the registration on
        // the application-wide local manager must be undone in cleanup.
        IntentFilter filter = new IntentFilter("TABS_EDITOR_CLOSED");
        filter.addAction("SECTIONS_EDITOR_CLOSED");
        filter.addAction("BUYSELL_BUTTONS_ORDER_CHANGES");
        LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).registerReceiver(
                m_broadcastsReceiver,
                filter);

        // Tabs and flags are built in the constructor so they exist before onSubscribeImpl
        // attaches the aggregated listener.
        rebuildTabs();
        LinksCache.instance().requestLinks("overnight_trading", new ILinksProcessor() {
            @Override
            public void onLinks(Map linksMap) {
                // LiveData.setValue must run on the main thread and the links callback may not, so
                // the result is handed to the UI thread.
                BaseTwsPlatform.invokeInUIThread(() -> {
                    final List links = (List) linksMap.get("overnight_trading");
                    if (links != null && !links.isEmpty()) {
                        m_overnightLearnMoreLinkData = (LinkData) links.get(0);
                    }
                    // The value is published even when no link came back, so observers see false;
                    // a link found earlier is kept if a later list is empty.
                    m_overnightLinkAvailable.setValue(m_overnightLearnMoreLinkData != null);
                });
            }

            @Override
            public void fail(String errorMessage) {
                // On failure only a log line is written, and m_overnightLinkAvailable keeps its
                // current value, which is false at first.
                logger().err("Failed to get link for overnight learn more. Reason: " + errorMessage);
            }
        });
    }

    public void addOvernightLinkAvailableObserver(LifecycleOwner lifecycleOwner, Observer observer) {
        m_overnightLinkAvailable.observe(lifecycleOwner, observer);
    }

    public void rebuildTabs() {
        //find out what info fields are requested for this contractDetail by client versions of tabs
        IRecordListener rl = () -> new FlagsHolder(MktDataField.SYMBOL);
        Record record = getCdData().record();
        boolean tempPlaceholderFieldForEmptyFlags = record.subscribe(rl, true);

        // The flags are copied before the clear because the same holder is reused and will be
        // emptied.
        FlagsHolder oldFlags = new FlagsHolder(m_aggregatedRecordListener.flags());
        String oldPartitionFlags = m_aggregatedRecordListener.partitionFlags().getEncodedFlags();
        record.unsubscribe(m_aggregatedRecordListener, true);

        m_partitionComponentsFlags.clear();
        m_componentsFlags.clear();
        m_tabs.clear();
        m_componentsFlags.addAll(marketFlags());
        final boolean allowPartitionPortfolio = Control.instance().allowedFeatures().allowPartitionPortfolio();
        for (ContractDetails4TabDescriptor tab : ContractDetails4TabDescriptor.getTabs(getCdData())) {
            m_componentsFlags.addAll(tab.mktDataFlags(getCdData()));
            // When partition portfolios are not allowed, the partition holder stays empty after
            // the clear above.
            if (allowPartitionPortfolio) {
                m_partitionComponentsFlags.addFlags(tab.partitionFlags(getCdData()));
            }
            m_tabs.add(tab);
        }
        Stream.concat(ContractDetails4SectionDescriptor.getBottomSheetSections(), ContractDetails4SectionDescriptor.getTopPanelSections())
                .forEach((section) -> {
                    m_componentsFlags.addAll(section.sectionMktDataFlags(getCdData()));
                    if (allowPartitionPortfolio) {
                        m_partitionComponentsFlags.addFlags(section.sectionPartitionFlags(getCdData()));
                    }
                });

        // A new request is needed if the placeholder subscription reported true, if the market
        // fields differ from the copy, or if the encoded partition flags differ from the saved
        // string.
        boolean changed = tempPlaceholderFieldForEmptyFlags || MktDataField.isChanged(oldFlags, m_aggregatedRecordListener.flags());
        changed = changed || !BaseUtils.equals(oldPartitionFlags, m_aggregatedRecordListener.partitionFlags().getEncodedFlags());

        // subscribe is evaluated first, so the listener is always reattached; data is requested
        // only when subscribe returns true and something changed.
        if (record.subscribe(m_aggregatedRecordListener, true) && changed) {
            Control.instance().requestAdditiveMktData(record);
        }
        // The placeholder is removed only after the aggregated listener is back, so the record
        // never goes without a listener during the rebuild.
        record.unsubscribe(rl);
    }

    public List tabs() {
        return m_tabs;
    }

    public AtomicBoolean tabsRefreshClearingSelectionRequested() {
        return m_tabsRefreshClearingSelectionRequested;
    }

    public AtomicBoolean tabsRefreshRetainingSelectionRequested() {
        return m_tabsRefreshRetainingSelectionRequested;
    }

    @Override
    public void onUnsubscribeImpl() {
        Record record = getCdData().record();
        // More market data is requested only when unsubscribe reports that the record's
        // subscription changed.
        if (record.unsubscribe(m_aggregatedRecordListener, true)) {
            Control.instance().requestAdditiveMktData(record);
        }
    }

    @Override
    public void onSubscribeImpl() {
        Record record = getCdData().record();
        if (record.subscribe(m_aggregatedRecordListener, true)) {
            Control.instance().requestAdditiveMktData(record);
        }
    }

    @Override
    public PartitionAllocationFlagsHolder partitionFlags() {
        // Returns a new empty holder for the subscription itself; the partition flags collected
        // for the tabs go through m_aggregatedRecordListener.
        return new PartitionAllocationFlagsHolder();
    }

    @Override
    public void cleanup(IBaseFragment fragment) {
        // The receiver is dropped first so no late broadcast sets request flags while the
        // subscription is being torn down.
        LocalBroadcastManager.getInstance(TwsApp.instance().getApplicationContext()).unregisterReceiver(m_broadcastsReceiver);
        // unsubscribe from partition data:
        onUnsubscribeImpl();
        super.cleanup(fragment);
    }

    /**
     * Returns true when any tracked value changed: for example, with the same availability, option
     * trading going from false to true and unchanged sections, the result is true. A null sections
     * map leaves m_allowedSections as it was.
     */
    public boolean updateFromRecord(Record record) {
        boolean result = false;
        String mktDataAvailability = record.mktDataAvailability();
        if (BaseUtils.notEqual(m_mktDataAvailability, mktDataAvailability)) {
            m_mktDataAvailability = mktDataAvailability;
            result = true;
        }

        boolean optionTraderAllowed = ContractDetailsUtils.allowOptionTrader(record);
        if (optionTraderAllowed != m_optionTraderAllowed) {
            m_optionTraderAllowed = optionTraderAllowed;
            result = true;
        }
        //check sections change as well
        Map webSectionsAndParamsCD4 = record.webSectionsAndParamsCD4();
        if (webSectionsAndParamsCD4 != null) {
            Set<String> allowedSections = webSectionsAndParamsCD4.keySet();
            // On the first non-null map m_allowedSections is still null, so this branch stores the
            // key set and returns true; result is already settled, so the early return loses
            // nothing.
            if (!allowedSections.equals(m_allowedSections)) {
                m_allowedSections = allowedSections;
                return true;
            }
        }

        return result;
    }

    @Override
    public void onOvernightLearnMoreHyperLinkClicked() {
        // Clicks do nothing until the overnight link has loaded.
        if (m_overnightLearnMoreLinkData != null) {
            BaseClient.instance().openUrl(m_overnightLearnMoreLinkData.url());
        }
    }

    public AtomicBoolean buySellButtonsOrderChangeRequested() {
        return m_buySellButtonsOrderChangeRequested;
    }

    @Override
    public String loggerName() {
        return "ContractDetailsFragment4Subscription";
    }
}
