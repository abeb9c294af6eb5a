/*
 * Shows a contract's price panel, buttons and detail sections, and keeps them current from the
 * contract's record. onCreateGuarded reads the contract from the intent extras, looks up its
 * record and builds the data, the live orders model, the price panel and the buttons.
 * onResumeGuarded subscribes the record listener, the orders model and any sections, and
 * onPauseGuarded undoes each of these. Record changes move to the UI thread, refresh the panel and
 * the buttons, and build the sections once the security type is known. The sections reach this
 * screen through m_sectionHelper and m_sectionsSubscription. The open order sheet is found by its
 * fragment tag for updates and for the cancel dialog.
 */
package cylerel.activity.contractdetails2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.widget.ListView;
import amc.datamodel.orders.BaseOrderRow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cylerel.activity.contractdetails.ContractDetailsOrderBottomSheet;
import cylerel.activity.futuredelivery.DeliveryIntentActivity;
import cylerel.shared.activity.contractdetails.ContractOrdersAdapter;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.activity.orders.IContractOrdersListener;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;
import orders.OrderDataRecord;

import contract.ContractInfo;

import control.Control;
import control.IRecordListener;
import control.Record;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.contractdetails.ContractDetailsActUtils;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails.ContractDetailsPricePanelViewModel;
import cylerel.activity.contractdetails.IContractDetails;
import cylerel.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionBarLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSectionWrapper;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.persistent.CdSectionWrapperId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * The legacy (second generation) contract details screen, used when contract details 4 is off:
 * the contract of the intent's "cylerel.contractdetails.data" with its price panel and
 * permission bar, and the buy and sell buttons, all kept up to date from the contract's record
 * while the screen is shown.
 */
public class ContractDetailsActivity2 extends BaseActivity<BaseSubscription>
        implements IContractDetails, IButtonsPanelAdapterProvider, IContractOrdersListener {
    /** The fields the price panel, the permission bar and the buttons show. */
    public static final FlagsHolder RECORD_FLAGS = new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE,
            MktDataField.COMPANY_NAME, MktDataField.CONTRACT_DESCRIPTION_1, MktDataField.LAST_PRICE, MktDataField.CLOSE,
            MktDataField.CHANGE_PRICE, MktDataField.CHANGE_PERCENT, MktDataField.BID_PRICE, MktDataField.ASK_PRICE,
            MktDataField.CAN_BE_TRADED, MktDataField.HAS_TRADING_PERMISSION, MktDataField.TRADING_INELIGIBILITY_REASONS,
            MktDataField.REUTERS2_CD_SECTIONS);

    static {
        // The static block runs once, when the class loads, so the shared RECORD_FLAGS also
        // carries the permission bar's fields; every instance uses this same holder.
        RECORD_FLAGS.addAll(QuoteInfoPermissionBarLogic.QUOTE_INFO_MARKET_FLAGS);
    }

    /**
     * Set in onCreateGuarded; every later callback reads the record through it, so none of them
     * may run before that.
     */
    private ContractDetailsData m_data;
    private ContractDetailsPricePanelViewModel m_pricePanel;
    private ButtonsPanelAdapter m_buttonsPanelAdapter;
    /** The sections of the contract's type, made once its record tells the type. */
    private List<BaseCdSectionWrapper> m_sections;
    /** What the sections get from this screen; a section's new flags subscribe it again. */
    private final ICdSectionHelper m_sectionHelper = new ICdSectionHelper() {
        @Override
        public Activity activity() {
            return ContractDetailsActivity2.this;
        }

        @Override
        public Record record() {
            // The record is read at call time, so it is the one set in onCreateGuarded.
            return m_data.record();
        }

        @Override
        public ISectionsSubscription getSubscription() {
            // This returns the field declared below; the anonymous class reads it only when
            // called, so it is already set by then.
            return m_sectionsSubscription;
        }

        @Override
        public CharSequence headerTitle() {
            return getTitle();
        }
    };
    /** The web app sections' subscriptions by section id, made when a section first asks. */
    private final Map<String, RestWebAppSectionSubscription> m_webAppSubscriptions = new HashMap<>();
    private final ICdSectionHelper.ISectionsSubscription m_sectionsSubscription = new ICdSectionHelper.ISectionsSubscription() {
        @Override
        public void resubscribeOnExpandedStateChange(BaseCdSectionWrapper section) {
            // Removing the section and adding it again registers it with its current flags(),
            // which may depend on whether it is expanded.
            m_data.record().unsubscribe(section);
            m_data.record().subscribe(section);
        }

        /** Made by the section's wrapper, for the contract's conid. */
        @Override
        public RestWebAppSectionSubscription getRestApiWebappSubscription(CdSectionWrapperId id) {
            // Subscriptions are cached by the id string. On a miss, the sections are scanned for a
            // web app section with that id. The result stays null when no section matches or the
            // sections aren't built yet, and nothing is cached then, so a later call tries again.
            RestWebAppSectionSubscription subscription = m_webAppSubscriptions.get(id.id());
            if (subscription == null && m_sections != null) {
                for (BaseCdSectionWrapper section : m_sections) {
                    if (section instanceof RestWebAppSectionWrapper && section.id().equals(id.id())) {
                        Record record = m_data.record();
                        // The subscription starts with the section's current expanded state and
                        // gets the record's conid for the URL and its conidEx string.
                        subscription = ((RestWebAppSectionWrapper) section).createSubscription(id, section.isExpanded(), record);
                        subscription.conidForURL(record.conidExchObj().conid());
                        subscription.conidEx(record.conidExchObj().toString());
                        m_webAppSubscriptions.put(id.id(), subscription);
                    }
                }
            }
            return subscription;
        }

        @Override
        public ContractLiveOrdersTableModel model() {
            // Set in onCreateGuarded, so this is null before it.
            return m_ordersModel;
        }
    };
    /** The contract's live orders, asked for while the screen is shown. */
    private ContractLiveOrdersTableModel m_ordersModel;
    private final IRecordListener m_recordListener = new IRecordListener() {
        @Override
        public FlagsHolder flags() {
            return RECORD_FLAGS;
        }

        @Override
        public void onRecordChanged(Record record) {
            // Posts to the UI thread, since updateFromRecord changes views.
            runOnUiThread(() -> updateFromRecord(record));
        }
    };

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The layout must be set first, because the price panel and the buttons find their views
        // in it.
        setContentView(R.layout.contract_details_2);
        ContractSelectedParcelable contract = ContractSelectedParcelable.fromExtras(getIntent().getExtras());
        // The record is looked up with no position context.
        Record record = Control.instance().getRecord(contract.conidExchObj(), null);
        m_data = new ContractDetailsData(contract, record);
        // The orders model starts with an empty row list and gets its rows once subscribeData runs
        // on resume.
        m_ordersModel = new ContractLiveOrdersTableModel(record.conidExchObj(), new ArrayList());
        m_pricePanel = new ContractDetailsPricePanelViewModel(this, findViewById(R.id.pricePanel), m_data);
        m_buttonsPanelAdapter = new ButtonsPanelAdapter(this);
        // The buttons are set up first, then orderButtons runs on them.
        m_buttonsPanelAdapter.initializeUi();
        m_buttonsPanelAdapter.orderButtons();
    }

    @Override
    public void onResumeGuarded() {
        // Each subscription here is matched by an unsubscription in onPauseGuarded. Sections are
        // subscribed only once they exist.
        m_data.record().subscribe(m_recordListener);
        m_ordersModel.subscribeData();
        if (m_sections != null) {
            for (BaseCdSectionWrapper section : m_sections) {
                m_data.record().subscribe(section);
            }
        }
    }

    @Override
    public void onPauseGuarded() {
        m_data.record().unsubscribe(m_recordListener);
        m_ordersModel.unsubscribeData();
        if (m_sections != null) {
            for (BaseCdSectionWrapper section : m_sections) {
                m_data.record().unsubscribe(section);
            }
        }
    }

    private void updateFromRecord(Record record) {
        // An update that arrives after the screen starts finishing is dropped.
        if (isFinishing()) {
            return;
        }
        // The price panel is updated with show mode 0.
        m_pricePanel.updateFromRecord(record, 0);
        m_buttonsPanelAdapter.showPanelUpdate();
        // Sections are built once. A change without a security type builds nothing, the first
        // change with one builds them, and m_sections is then non-null, so later changes skip
        // this.
        if (m_sections == null && record.secType() != null) {
            createSections(record);
        }
    }

    /** A bond gets its general, description and features sections; every contract its orders, after the others. */
    private void createSections(Record record) {
        // A bond gets three sections built from one shared ContractInfo. Each wrapper adds its
        // views to the root in its constructor, so the order of adding is the order on screen.
        m_sections = new ArrayList<>();
        if (ContractDetailsData.isBondDataAllowed(record.secType())) {
            ViewGroup root = findViewById(R.id.sections);
            ContractInfo info = new ContractInfo(record.conidExchObj(), record.underlying(), record.secType(),
                    record.contractDescription1(), null, null, record.companyName(), false);
            m_sections.add(new BondGeneralSectionWrapper(root, m_sectionHelper, info));
            m_sections.add(new BondDescriptionSectionWrapper(root, m_sectionHelper, info));
            m_sections.add(new BondFeaturesSectionWrapper(root, m_sectionHelper, info));
        }
        // When the record lists no available sections (null), neither calendar nor fundamentals is
        // added.
        List available = record.availableCDSections();
        if (available != null && available.contains(CdSectionWrapperId.CALENDAR)) {
            m_sections.add(new CalendarWebAppCdSectionWrapper(CdSectionWrapperId.CALENDAR, findViewById(R.id.sections), m_sectionHelper,
                    null, R.layout.web_driven_layout_section));
        }
        if (available != null && available.contains(CdSectionWrapperId.FUNDAMENTALS)) {
            m_sections.add(new RestWebAppSectionWrapper(CdSectionWrapperId.FUNDAMENTALS, findViewById(R.id.sections), m_sectionHelper,
                    null, R.layout.web_driven_layout_section));
        }
        // The orders section is added for every contract and comes after all the others.
        m_sections.add(new OrdersSectionWrapper(findViewById(R.id.sections), m_sectionHelper, new ContractInfo(record.conidExchObj(),
                record.underlying(), record.secType(), record.contractDescription1(), null, null, record.companyName(), false)));
        for (BaseCdSectionWrapper section : m_sections) {
            // The sections are subscribed here because onResumeGuarded ran before they existed.
            // From now on, pause and resume handle them.
            record.subscribe(section);
        }
    }

    /** The web app sections leave their web views and subscriptions. */
    @Override
    public void onDestroyGuarded() {
        // The sections are destroyed first, then the cached web app subscriptions are
        // unsubscribed, before the base class cleans up.
        if (m_sections != null) {
            for (BaseCdSectionWrapper section : m_sections) {
                section.destroy();
            }
        }
        for (RestWebAppSectionSubscription subscription : m_webAppSubscriptions.values()) {
            subscription.unsubscribe();
        }
        super.onDestroyGuarded();
    }

    /** The exit strategy's prices (from the order sheet's tool) reopen the ticket of the contract. */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
        // The helper processes the result first, then the base class still gets it.
        OrderActionsHelper.processExitStrategyActivityResult(this, requestCode, resultCode, data);
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    // IButtonsPanelAdapterProvider

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public ViewGroup buttonsPanel() {
        return findViewById(R.id.buttons_panel);
    }

    @Override
    public Record record() {
        return m_data.record();
    }

    /** Buy and sell open the order ticket for the contract, the chart button its full chart. */
    @Override
    public void onButtonClick(View button) {
        int id = button.getId();
        // Buy passes 'B' and sell passes 'S'. Any other button id, except the full chart, does
        // nothing.
        if (id == R.id.buy_button || id == R.id.sell_button) {
            ContractDetailsActUtils.createOrder(this, m_data.record(), null, m_data.data(),
                    id == R.id.buy_button ? 'B' : 'S', false);
        } else if (id == R.id.full_chart) {
            startActivity(FullChartActivity.createIntent(this, m_data.data()));
        }
    }

    @Override
    public boolean showButtonsPanel() {
        return true;
    }

    /** Whether the contract can be charted (the full-chart button); this screen shows no chart of its own. */
    @Override
    public boolean supportsIntegratedChart() {
        return cylerel.shared.chart.ChartUtils.supportsIntegratedChart(m_data.record());
    }

    @Override
    public boolean showIntegratedChart() {
        // This screen never shows an integrated chart, even when supportsIntegratedChart is true.
        return false;
    }

    @Override
    public boolean isComboLoaded() {
        return false;
    }

    // IContractDetails

    @Override
    public void childNavigation(boolean childNavigation) {
    }

    // The orders section

    @Override
    public void updateContactOrders() {
    }

    public void bindTable(ListView list, ContractOrdersAdapter adapter) {
        // The adapter is set on the list before it binds its model.
        list.setAdapter(adapter);
        adapter.bindModel();
    }

    /** A physical-delivery order is modified on the delivery intent screen. */
    public void onDeliveryIntent() {
        // Opens DeliveryIntentActivity for the contract, with no extra argument.
        ContractDetailsActUtils.openAlternativeOrderScreen(this, m_data.record(), m_data.data(), DeliveryIntentActivity.class, null);
    }

    /** Opens the order sheet of the row: modify, cancel or exit strategy. */
    public void showOrderBottomSheet(LiveOrderRow row) {
        ContractDetailsOrderBottomSheet sheet = new ContractDetailsOrderBottomSheet();
        // The sheet gets the row and the screen's data, then the order records of all current
        // rows.
        sheet.initOrder(row, m_data, false);
        sheet.updateOrders(orderRecords(m_ordersModel.rows()));
        // Shown under its TAG, so updateOrderBottomSheetIfNeeded and onCreateDialog can find it
        // later.
        sheet.show(getSupportFragmentManager(), ContractDetailsOrderBottomSheet.TAG);
    }

    /** The open order sheet follows its order's changes (and closes when the order is done). */
    public void updateOrderBottomSheetIfNeeded(List rows) {
        // When no order sheet is open, the rows are ignored.
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(ContractDetailsOrderBottomSheet.TAG);
        if (sheet instanceof ContractDetailsOrderBottomSheet) {
            ContractDetailsOrderBottomSheet orderSheet = (ContractDetailsOrderBottomSheet) sheet;
            for (Object row : rows) {
                // Only rows that carry a record and have the same order id as the sheet update its
                // order; Objects.equals also matches when both ids are null.
                if (row instanceof BaseOrderRow && ((BaseOrderRow) row).record() != null
                        && java.util.Objects.equals(((BaseOrderRow) row).orderId(), orderSheet.orderId())) {
                    orderSheet.updateOrder((BaseOrderRow) row);
                }
            }
            // The sheet gets the whole refreshed list of order records after its own order.
            orderSheet.updateOrders(orderRecords(rows));
        }
    }

    private static List<OrderDataRecord> orderRecords(List rows) {
        // Only order rows that carry a record are kept; any other row is skipped.
        List<OrderDataRecord> records = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof BaseOrderRow && ((BaseOrderRow) row).record() != null) {
                records.add(((BaseOrderRow) row).record());
            }
        }
        return records;
    }

    /** Dialog 12 confirms the cancel of the order in the sheet. */
    @Override
    public android.app.Dialog onCreateDialog(int id, Bundle args) {
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(ContractDetailsOrderBottomSheet.TAG);
        // Only dialog 12, while an order sheet is open, builds this dialog; any other id goes to
        // the base class. The sheet is marked as having the confirmation open before the dialog
        // shows.
        if (id == 12 && sheet instanceof ContractDetailsOrderBottomSheet) {
            ContractDetailsOrderBottomSheet orderSheet = (ContractDetailsOrderBottomSheet) sheet;
            orderSheet.confirmCancelOrderDialogActive(true);
            return BaseUIUtil.createOKCancelDialog(this, L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER), R.string.YES, R.string.NO,
                    () -> {
                        // removeDialog drops the cached dialog, so the next request for dialog 12
                        // builds it again for the current sheet.
                        removeDialog(12);
                        orderSheet.cancelOrder();
                    },
                    () -> {
                        removeDialog(12);
                        // Answering no clears the sheet's confirmation flag without cancelling the
                        // order.
                        orderSheet.confirmCancelOrderDialogActive(false);
                    });
        }
        return super.onCreateDialog(id, args);
    }
}
