/*
 * Builds the market-data section of the contract details screen: a horizontal grid of market
 * fields for the contract, plus a second tab showing the contract's underlying with its own price
 * panel and field grid. onViewCreatedGuarded wires the tabs and the main grid, and each record
 * update through updateFromRecordUi refreshes the grid, shows or hides the tab strip, and lazily
 * creates the underlying panel and its subscription. The nested subscription owns a second
 * MktDataSubscriptionLogic for the underlying record, binding and subscribing it alongside the
 * section's own logic, and routes its updates back to the fragment's underlying panel. The
 * selected tab is kept in user storage and in the saved-instance bundle.
 */
package cylerel.activity.contractdetails4.mktpanel;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import column.WebAppColumnsDescriptorWrapper;

import com.connection.util.BaseUtils;
import com.google.android.material.tabs.TabLayout;

import contract.ContractDetails;
import contract.ContractInfo;
import contract.SecType;

import control.Control;
import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails4.ContractDetails4BaseFragment;
import cylerel.activity.contractdetails4.IContractDetailsFragment4;
import cylerel.activity.contractdetails4.MktDataSubscriptionLogic;
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;
import cylerel.shared.ui.BasePricePanelViewModel;
import cylerel.shared.ui.table.BaseLayoutManager;
import cylerel.shared.ui.table.Layout;
import cylerel.shared.util.ActivityRequestCodes;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import org.json.JSONException;

import portfolio.PartitionAllocationFlagsHolder;

import utils.S;

public class ContractDetails4MktDataFragment extends ContractDetails4BaseFragment<ContractDetails4MktDataFragment.ContractDetails4MktDataFragmentSubscription> {

    /**
     * Bundle key for the selected tab index, written in onSaveInstanceGuarded and read back in
     * onViewCreatedGuarded.
     */
    private static final String BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION = "BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION";
    /**
     * Created only when the security type supports the market panel, so it stays null otherwise
     * and every use checks for null first.
     */
    private MarketDataAdapter m_mktDataAdapter;
    private RecyclerView m_mktGridRecyclerView;
    /**
     * Built on the first record update that carries an underlying conid, and cleared in
     * onDestroyViewGuarded so the next update rebuilds it against the new views.
     */
    private UnderLyingMktPanelWrapper m_mainContractController;
    private TabLayout m_underLyingTabLayout;
    private View m_underLyingContainer;
    /**
     * Set through registerListenerForExpanderClick; the adapter's callback reads this field at
     * click time, so a listener registered after the view exists still takes effect.
     */
    private Runnable m_expanderClickListener;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_4_mkt_data_panel,container,false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_underLyingTabLayout = view.findViewById(R.id.under_lying_tab_layout);

        final SecType secType = fragmentLogic().cdData().secType();
        // Combination (BAG) contracts label the first tab with the localized spreads string; every
        // other type uses its display name.
        final String underLyingTabTitle = secType == SecType.BAG ? L.getString(R.string.SPREADS)
                : secType.displayName();
        // Tab 0 is the contract's own grid and tab 1 the underlying panel; the tab listener and
        // the stored preference rely on this order.
        m_underLyingTabLayout.getTabAt(0).setText(underLyingTabTitle);
        if (WebAppColumnsDescriptorWrapper.isMktPanelSupported(secType)) {
            // The lambda checks the field on each click instead of capturing the listener now,
            // because the listener may still be null here.
            m_mktDataAdapter = new MarketDataAdapter(requireActivity(), fragmentLogic().getRecord(), () -> {
                if (m_expanderClickListener != null) {
                    m_expanderClickListener.run();
                }
            });
        }
        m_mktGridRecyclerView = view.findViewById(R.id.market_data_list);
        // With horizontal orientation the span count is the number of rows; 4 is the default, and
        // initMktDataPanelDataSet resizes it to the column count.
        final GridLayoutManager layoutManager = new GridLayoutManager(m_mktGridRecyclerView.getContext(), 4);
        //The layout will support horizontal scrolling
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // An item whose view type is Integer.MAX_VALUE fills every row of its
                        // column; all other items take one cell. The -1 branch is reached only
                        // when no adapter exists.
                        if (m_mktDataAdapter != null) {
                            final int itemViewType = m_mktDataAdapter.getItemViewType(position);
                            return itemViewType == Integer.MAX_VALUE ? layoutManager.getSpanCount() : 1;
                        }
                        return -1;
                    }
                }
        );
        m_mktGridRecyclerView.setLayoutManager(layoutManager);
        if (m_mktDataAdapter != null) {
            m_mktGridRecyclerView.setAdapter(m_mktDataAdapter);
        }
        m_mktGridRecyclerView.addItemDecoration(new MarketDataAdapterItemDecoration());

        // Must run after the layout manager is set, because it casts getLayoutManager() to
        // GridLayoutManager to change its span count.
        initMktDataPanelDataSet();

        // Looked up before the tab listener is added, because restoring the tab below fires the
        // listener, which toggles this container.
        m_underLyingContainer = view.findViewById(R.id.under_lying_container);
        m_underLyingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs swaps visibility between the main grid and the underlying
                // container and stores the choice, which initUnderLyingPanelIfNeeded later
                // reapplies.
                boolean isUnderLyingTabSelected = tab.getPosition() == 1;
                BaseUIUtil.visibleOrGone(m_mktGridRecyclerView, !isUnderLyingTabSelected);
                BaseUIUtil.visibleOrGone(m_underLyingContainer, isUnderLyingTabSelected);
                IUserPersistentStorage userPersistentStorage =
                        UserPersistentStorage.storageInstance();
                if (userPersistentStorage != null) {
                    userPersistentStorage.underLyingTabSelected(isUnderLyingTabSelected);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getInt falls back to 0 when the key is absent, which happens when the tab layout was
        // null at save time. Selecting the tab runs the listener, so storage is updated as well.
        if (savedInstanceState != null) {
            int selectedTabAt = savedInstanceState.getInt(BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION);
            TabLayout.Tab tab = m_underLyingTabLayout.getTabAt(selectedTabAt);
            m_underLyingTabLayout.selectTab(tab);
        }
    }

    @Override
    public void onDestroyViewGuarded() {
        // The adapter is detached before the reference is dropped, so the destroyed RecyclerView
        // no longer points at it.
        if (m_mktGridRecyclerView != null) {
            m_mktGridRecyclerView.setAdapter(null);
            m_mktGridRecyclerView = null;
        }
        m_mktDataAdapter = null;
        // Only the wrapper is cleared; the subscription keeps its underlying logic, so
        // subscribeUnderLyingIfNeeded does not subscribe again when the view is recreated.
        m_mainContractController = null;
        m_underLyingTabLayout = null;
        m_underLyingContainer = null;
        super.onDestroyViewGuarded();
    }

    @Override
    public ContractDetails4MktDataFragmentSubscription createSubscriptionImpl(
            BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragmentLogic,
            ContractDetailsData cdData, Object... args) {
        // The section descriptor comes from the fragment logic and later supplies the market and
        // partition flags in createMktDataLogic.
        return new ContractDetails4MktDataFragmentSubscription(key, fragmentLogic, cdData, fragmentLogic.getSectionDescriptor());
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        // After the column editor returns OK, both grids reload their layouts and the subscription
        // resubscribes so any newly chosen fields are requested.
        if (requestCode == ActivityRequestCodes.REQUEST_EDIT_COLUMNS && resultCode == Activity.RESULT_OK) {
            initMktDataPanelDataSet();
            if(m_mainContractController != null){
                m_mainContractController.initUnderLyingMktListDataSet();
            }
            getSubscription().resubscribe();
        }
    }

    /**
     * Sizes the horizontal grid to ceil(columns / 4) rows, so the fields form roughly four
     * columns. For example, 10 columns gives 10 / 4 = 2 with remainder 2, so 3 rows filled column
     * by column as 3, 3, 3 and 1; 16 columns gives 4 rows of 4. Empty layouts and layouts with
     * more than 16 columns fall back to 4 rows and scroll horizontally.
     */
    private void initMktDataPanelDataSet() {
        final SecType secType = fragmentLogic().cdData().secType();
        if(m_mktDataAdapter != null){
            final Layout layout = BaseLayoutManager.getMktDataPanelLayout(secType.key());
            final List<?> panelcolumns = layout.webAppColumns();
            m_mktDataAdapter.setData(layout);
            if (panelcolumns.size() == 0 || panelcolumns.size() > 16) {
                //reverting back to the default grid layout
                ((GridLayoutManager) m_mktGridRecyclerView.getLayoutManager()).setSpanCount(4);
            } else {
                int itemsSize = panelcolumns.size();
                final int qoutient =  itemsSize / 4;
                final int remainder = itemsSize % 4;
                final int spanCount = qoutient + (remainder == 0 ? 0 : 1);
                ((GridLayoutManager) m_mktGridRecyclerView.getLayoutManager()).setSpanCount(
                        spanCount);
            }
        }
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        if (m_underLyingTabLayout != null) {
            outState.putInt(BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION, m_underLyingTabLayout.getSelectedTabPosition());
        }
    }


    @Override
    public void updateFromRecordUi(Record record, MktDataChangesSet changes) {
        if (m_mktDataAdapter != null) {
            m_mktDataAdapter.updateFromRecord();
        }
        BaseUIUtil.visibleOrGone(m_underLyingTabLayout, showUnderlyingSwitch(record));
        initUnderLyingPanelIfNeeded(record);
    }

    private boolean showUnderlyingSwitch(Record record) {
        // CFDs hide the tab strip even when they report an underlying conid.
        return BaseUtils.isNotNull(underlyingConid(record)) && record.secTypeObj() != SecType.CFD;
    }

    /**
     * The wrapper and the underlying subscription are created once. On every update the tab
     * selection is resynced: when the strip is visible, the stored preference is reapplied if it
     * differs from the current tab; for a CFD the first tab is forced because the strip is hidden.
     */
    private void initUnderLyingPanelIfNeeded(Record record) {
        String underLyingConid = underlyingConid(record);
        if(!BaseUtils.isNotNull(underLyingConid)){
            return;
        }
        if (m_mainContractController == null) {
            m_mainContractController = new UnderLyingMktPanelWrapper(m_underLyingContainer,
                    getOrCreateSubscription());
            // Receives the main record, not the underlying one; the subscription derives the
            // underlying conid itself.
            getOrCreateSubscription().subscribeUnderLyingIfNeeded(record);
        }
        if (showUnderlyingSwitch(record)) {
            final IUserPersistentStorage userPersistentStorage = UserPersistentStorage.storageInstance();
            if (userPersistentStorage != null) {
                final int tabIndex = userPersistentStorage.underLyingTabSelected()
                        ? 1 : 0;
                if (tabIndex != m_underLyingTabLayout.getSelectedTabPosition()) {
                    TabLayout.Tab tab = m_underLyingTabLayout.getTabAt(tabIndex);
                    m_underLyingTabLayout.selectTab(tab);
                }
            }
        } else {
            final TabLayout.Tab tabAt = m_underLyingTabLayout.getTabAt(0);
            m_underLyingTabLayout.selectTab(tabAt);
        }
        m_mainContractController.initializeUnderLyingMktListIfNeeded(record);
    }

    /**
     * Called from the underlying subscription logic's updateUiFromRecord with the underlying
     * record.
     */
    private void updateUnderLyingUiFromRecord(Record record){
        if (m_mainContractController != null) {
            m_mainContractController.updateUiFromRecord(record);
        }
    }

    private static String underlyingConid(Record record) {
        // Futures options (FOP) use their direct underlying; every other type uses the ultimate
        // underlying.
        return record.secTypeObj() == SecType.FOP ? record.underlyingConid() : record.ultimateUnderlyingConid();
    }


    @Override
    public String loggerName() {
        return ContractDetails4MktDataFragment.class.getSimpleName();
    }

    public void registerListenerForExpanderClick(Runnable listener){
        m_expanderClickListener = listener;
    }

    /**
     * Extends the section subscription with a second market-data logic for the underlying
     * contract, kept in step with the section's bind, unbind, subscribe and unsubscribe calls.
     */
    public static class ContractDetails4MktDataFragmentSubscription extends ContractDetails4SectionSubscription {

        /**
         * Null until subscribeUnderLyingIfNeeded first finds an underlying conid; after that it is
         * kept for the life of this subscription.
         */
        public MktDataSubscriptionLogic m_underLyingSubscriptionLogic;

        public ContractDetails4MktDataFragmentSubscription(
                BaseSubscription.SubscriptionKey parentSubscriptionKey, ContractDetails4SectionFragLogic mktLogic,
                ContractDetailsData cdData, ContractDetails4SectionDescriptor sd) {
            super(parentSubscriptionKey, mktLogic, cdData, sd);
        }

        public void subscribeUnderLyingIfNeeded(Record record) {
            String underLyingConid = underlyingConid(record);
            // The null check makes this a single-shot: later calls are no-ops even if the
            // underlying conid changes.
            if (m_underLyingSubscriptionLogic == null && BaseUtils.isNotNull(underLyingConid)) {
                final Record record1 = Control.instance().getRecord(underLyingConid);
                m_underLyingSubscriptionLogic = new MktDataSubscriptionLogic(record1, underLyingFlags()) {
                    @Override
                    public void updateUiFromRecord(IContractDetailsFragment4 parent,
                            Record record, MktDataChangesSet changes) {
                        // The bound parent must be a ContractDetails4MktDataFragment, because
                        // updates are forwarded to its private underlying handler.
                        ContractDetails4MktDataFragment fragment = (ContractDetails4MktDataFragment) parent;
                        fragment.updateUnderLyingUiFromRecord(record);
                    }

                    @Override
                    public void onSubscribe() {
                        Record record = getRecord();
                        // Extra market data is requested only when subscribe returns true, which
                        // avoids a second request for a record that is already subscribed.
                        if (record.subscribe(getRecordListener(), true)) {
                            Control.instance().requestAdditiveMktData(record);
                        }
                    }
                };
                // Binds right away if a fragment is attached; otherwise binding happens later in
                // preBind.
                final IContractDetailsFragment4 fragment = getMktLogic().getFragment();
                if (fragment != null) {
                    m_underLyingSubscriptionLogic.onBind(fragment);
                }
                m_underLyingSubscriptionLogic.onSubscribe();
            }
        }

        public final FlagsHolder underLyingFlags(){
            // Fixed fields needed by the underlying price panel: last, change, bid and ask with
            // sizes, symbol and descriptions, plus the rendering hint and chart flag.
            FlagsHolder fhBasic = new FlagsHolder(
                    MktDataField.LAST_PRICE,
                    MktDataField.CHANGE_PRICE,
                    MktDataField.CHANGE_PERCENT,
                    MktDataField.PRICE_RENDIRING_HINT,
                    MktDataField.BID_PRICE,
                    MktDataField.BID_SIZE,
                    MktDataField.ASK_PRICE,
                    MktDataField.ASK_SIZE,
                    MktDataField.SYMBOL,
                    MktDataField.CONTRACT_DESCRIPTION_1,
                    MktDataField.CONTRACT_DESCRIPTION_2,
                    MktDataField.SEC_TYPE,
                    MktDataField.CONTRACT_DESCRIPTION_4,
                    MktDataField.RESTRICT_CHART
            );
            final Layout underLyingMktDataPanelLayout = BaseLayoutManager.getUnderLyingMktDataPanelLayout(
                    getCdData().secType().key());
            // The columns of the underlying layout are added only when a layout exists for this
            // security type.
            if(underLyingMktDataPanelLayout != null){
                fhBasic.addAll(underLyingMktDataPanelLayout.getColumnsMktDataField());
            }
            return fhBasic;
        }

        @Override
        public void preBind(IBaseFragment fragment) {
            super.preBind(fragment);
            if (m_underLyingSubscriptionLogic != null) {
                m_underLyingSubscriptionLogic.onBind((IContractDetailsFragment4) fragment);
            }
        }

        @Override
        public void postUnbind(IBaseFragment fragment) {
            if (m_underLyingSubscriptionLogic != null) {
                m_underLyingSubscriptionLogic.onUnBind();
            }
            super.postUnbind(fragment);
        }

        @Override
        public void onSubscribeImpl() {
            if (m_underLyingSubscriptionLogic != null) {
                m_underLyingSubscriptionLogic.onSubscribe();
            }
        }

        @Override
        public void onUnsubscribeImpl() {
            if (m_underLyingSubscriptionLogic != null) {
                m_underLyingSubscriptionLogic.onUnSubscribe();
            }
        }

        @Override
        public MktDataSubscriptionLogic createMktDataLogic(Record record,
                FlagsHolder mktDataFlags,
                PartitionAllocationFlagsHolder partitionFlags) {
            return new MktDataSubscriptionLogic(record,
                    new MktDataSubscriptionLogic.IDataFlagsProvider() {
                        @Override
                        public PartitionAllocationFlagsHolder partitionFlags() {
                            return ContractDetails4MktDataFragmentSubscription
                                    .this.getSectionDescriptor().sectionPartitionFlags(
                                            ContractDetails4MktDataFragmentSubscription.this
                                                    .getCdData());
                        }

                        @Override
                        public FlagsHolder marketFlags() {
                            return ContractDetails4MktDataFragmentSubscription
                                    .this.getSectionDescriptor().sectionMktDataFlags(
                                            ContractDetails4MktDataFragmentSubscription.this
                                                    .getCdData());
                        }
                    }
            );
        }

        @Override
        public String loggerName() {
            return ContractDetails4MktDataFragmentSubscription.class.getSimpleName();
        }
    }

    /**
     * Holds the views inside the underlying container: a price panel, a field grid with two rows,
     * and a click target that opens the underlying's own contract details.
     */
    public class UnderLyingMktPanelWrapper {

        public final ContractDetails4SectionSubscription m_subscription;
        public final RecyclerView m_mktFieldsRecyclerView;
        public final UnderLyingPricePanel m_underLyingPricePanel;
        public MarketDataAdapter m_marketDataAdapter;

        public UnderLyingMktPanelWrapper(View rootContainer, final ContractDetails4SectionSubscription subscription) {
            final UnderLyingPricePanel underLyingPricePanel = new UnderLyingPricePanel(
                    rootContainer);
            m_underLyingPricePanel = underLyingPricePanel;
            m_mktFieldsRecyclerView = rootContainer
                    .findViewById(R.id.under_lying_mkt_data_list);
            m_mktFieldsRecyclerView.addItemDecoration(new MarketDataAdapterItemDecoration());
            // Starts with two horizontal rows; initUnderLyingMktListDataSet drops to one row for
            // short layouts.
            final GridLayoutManager layoutManager = new GridLayoutManager(m_mktFieldsRecyclerView.getContext(), 2);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            layoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (m_marketDataAdapter != null) {
                                final int itemViewType = m_marketDataAdapter.getItemViewType(position);
                                return itemViewType == Integer.MAX_VALUE ? layoutManager.getSpanCount() : 1;
                            }
                            return -1;
                        }
                    }
            );
            m_mktFieldsRecyclerView.setLayoutManager(layoutManager);
            m_subscription = subscription;
            rootContainer.findViewById(R.id.under_lying_contract_sub_price_panel)
                    .setOnClickListener(v -> {
                        final String conidEx = underlyingConid(m_subscription.getCdData().record());
                        if(BaseUtils.isNotNull(conidEx)){
                            final Record openedRecord = Control.instance().getRecord(conidEx);
                            // The runnable builds a quote item from the underlying record, adding
                            // underlying and company name when contract details are loaded, and
                            // starts the contract details activity with it.
                            subscription.openContractDetails(openedRecord.conidExch(), openedRecord.secType(), () -> {
                                QuotePersistentItem qi = new QuotePersistentItem(openedRecord.conidExchObj());
                                ContractDetails contractDetails = openedRecord.contractDetails();
                                if (contractDetails != null) {
                                    qi.underlying(contractDetails.underlying());
                                    qi.companyName(contractDetails.companyName());
                                }
                                qi.secType(openedRecord.secType());
                                Context context = rootContainer.getContext();
                                Class<?> contractDetailsClass = SharedFactory.getClassProvider().getContractDetailsActivity();
                                Intent switchQuotesIntent = new Intent(context, contractDetailsClass);
                                switchQuotesIntent.putExtra("cylerel.contractdetails.data", new ContractSelectedParcelable(qi));
                                context.startActivity(switchQuotesIntent);
                            }, false);
                        } else {
                            S.err("Underlying conId is null, underlying contract cannot be opened.");
                        }
                    });
        }

        /**
         * Creates the adapter once per wrapper for the underlying record, with an empty expander
         * callback, then loads its layout.
         */
        public void initializeUnderLyingMktListIfNeeded(Record record) {
            String underLyingConid = underlyingConid(record);
            if(BaseUtils.isNotNull(underLyingConid) && m_marketDataAdapter == null){
                final Record record1 = Control.instance().getRecord(underLyingConid);
                m_marketDataAdapter = new MarketDataAdapter(requireActivity(), record1,
                        () -> {});
                initUnderLyingMktListDataSet();
            }
        }

        /**
         * The adapter is attached only once a layout exists. Up to 4 columns fit in one row; more
         * use two rows, for example 6 columns become 2 rows of 3.
         */
        public void initUnderLyingMktListDataSet() {
            final SecType secType = m_subscription.getCdData().secType();
            final Layout layout = BaseLayoutManager.getUnderLyingMktDataPanelLayout(secType.key());
            if(layout != null && m_marketDataAdapter != null) {
                m_marketDataAdapter.setData(layout);
                m_mktFieldsRecyclerView.setAdapter(m_marketDataAdapter);
                if (layout.webAppColumns().size() <= 4) {
                    ((GridLayoutManager) m_mktFieldsRecyclerView.getLayoutManager()).setSpanCount(1);
                } else {
                    ((GridLayoutManager) m_mktFieldsRecyclerView.getLayoutManager()).setSpanCount(2);
                }
            }
        }

        /**
         * The grid is skipped until its adapter exists, but the price panel is always updated.
         */
        public void updateUiFromRecord(Record record) {
            if (m_marketDataAdapter != null) {
                m_marketDataAdapter.updateFromRecord();
            }
            m_underLyingPricePanel.updateFromRecord(record);
        }
    }

    /**
     * View model over the underlying container's price, change, bid/ask and symbol views; the base
     * class calls the overridden setters during updates.
     */
    public class UnderLyingPricePanel extends BasePricePanelViewModel {

        public final TextView m_price;
        public final TextView m_change;
        public final TextView m_changePercent;
        public final TextView m_bidPrice;
        public final TextView m_bidVolume;
        public final TextView m_bidX;
        public final TextView m_askPrice;
        public final TextView m_askVolume;
        public final TextView m_askX;
        public final View[] m_bidAskViews;
        public final TextView m_symbol;

        public UnderLyingPricePanel(View rootContainer) {
            super(rootContainer);
            m_price = rootContainer.findViewById(R.id.under_lying_last_price);
            m_change = rootContainer.findViewById(R.id.under_lying_change);
            m_changePercent = rootContainer.findViewById(R.id.under_lying_change_percent);

            m_bidPrice = rootContainer.findViewById(R.id.bidPriceS);
            m_bidVolume = rootContainer.findViewById(R.id.bidVolumeS);
            m_bidX = rootContainer.findViewById(R.id.bidXS);

            m_askPrice = rootContainer.findViewById(R.id.askPriceS);
            m_askVolume = rootContainer.findViewById(R.id.askVolumeS);
            m_askX = rootContainer.findViewById(R.id.askXS);

            // The bid and ask labels are included so the whole quote block hides and shows
            // together.
            m_bidAskViews = new View[]
                    {m_bidPrice, m_bidVolume, m_bidX, m_askPrice, m_askVolume, m_askX,
                            rootContainer.findViewById(R.id.askLabelS),
                            rootContainer.findViewById(R.id.bidLabelS),};
            m_symbol = rootContainer.findViewById(R.id.under_lying_symbol);
        }

        @Override
        public List getPricesFields() {
            return BasePricePanelViewModel.fieldsAsList(m_price);
        }

        @Override
        public List getChangePriceFields() {
            return BasePricePanelViewModel.fieldsAsList(m_change);
        }

        @Override
        public List getChangePercentFields() {
            return BasePricePanelViewModel.fieldsAsList(m_changePercent);
        }
        @Override
        public void setChangeText(final TextView tv, final CharSequence text) {
            // The change field is hidden whenever the text is empty.
            super.setChangeText(tv, text);
            BaseUIUtil.visibleOrGone(tv, BaseUtils.isNotNull(text));
        }

        @Override
        public void setChangPercentText(final TextView tv, final CharSequence text) {
            super.setChangPercentText(tv, text);
            BaseUIUtil.visibleOrGone(tv, BaseUtils.isNotNull(text));
        }

        @Override
        public void setPriceText(Record record, int renderingHints) {
            // The price view is hidden only when both last and change are missing; visibility is
            // set only when it actually changes.
            if (record.lastPrice() == null && record.changePrice() == null) {
                if (m_price.getVisibility() != View.GONE) {
                    m_price.setVisibility(View.GONE);
                }
            } else {
                super.setPriceText(record, renderingHints);
                if (m_price.getVisibility() != View.VISIBLE) {
                    m_price.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void updateTexts(Record record, int prch) {
            // The base texts are set first, then the bid/ask block and the description.
            super.updateTexts(record, prch);
            setBidAskPanel(record);
            setDescription(record);
        }

        public final void setDescription(Record record) {
            final String descr;
            // The event-trading check reads the main contract's record, not the underlying record
            // passed in.
            if (fragmentLogic().getRecord().isEventTrading()) {
                descr = record.underlying();
            } else {
                final String descrAppendix = BaseUIUtil.getDescription(ContractInfo.getDescription(record), record.secType());
                if (BaseUtils.isNotNull(descrAppendix)) {
                    // The description is followed by the security type's display name; when the
                    // description is empty the symbol view gets an empty string.
                    descr = descrAppendix + " " + SecType.get(record.secType()).displayName();
                } else {
                    descr = BaseUtils.notNull(descrAppendix);
                }
            }
            m_symbol.setText(descr);
        }

        private void setBidAskPanel(Record record) {
            // When both prices are missing the whole block is hidden. Otherwise each side's
            // separator turns invisible, keeping its space, when both its price and size are
            // empty.
            if (record.bidPrice() == null && record.askPrice() == null) {
                setBidAskVisibility(View.GONE);
            } else {
                setBidAskVisibility(View.VISIBLE);

                CharSequence bidPrice = BaseUIUtil.createBidAskPrice( record.bidPrice(), record.priceRenderingHint() );
                String bidVolume = record.bidSize();
                m_bidPrice.setText( bidPrice);
                m_bidVolume.setText( bidVolume );
                boolean bidVisible = BaseUtils.isNotNull(bidPrice) || BaseUtils.isNotNull(bidVolume);
                BaseUIUtil.visibleOrInvisible(m_bidX, bidVisible);

                CharSequence askPrice = BaseUIUtil.createBidAskPrice( record.askPrice(), record.priceRenderingHint() );
                String askVolume = record.askSize();
                m_askPrice.setText( askPrice );
                m_askVolume.setText( askVolume );
                int askXVisibility = BaseUtils.isNotNull(askPrice)  || BaseUtils.isNotNull(askVolume) ? View.VISIBLE : View.INVISIBLE;
                m_askX.setVisibility( askXVisibility );
            }
        }

        private void setBidAskVisibility(int visibility) {
            // The bid price view stands in for the group; all views in the array are always set
            // together, so checking one is enough.
            if (m_bidPrice.getVisibility() != visibility) {
                for (View v : m_bidAskViews) {
                    v.setVisibility(visibility);
                }
            }
        }

        @Override
        public String loggerName() {
            return UnderLyingPricePanel.class.getSimpleName();
        }
    }
}
