package cylerel.activity.contractdetails4.config;

import androidx.fragment.app.Fragment;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails2.ContractDetailsActivity2;
import cylerel.activity.contractdetails4.mktpanel.ContractDetails4MktDataFragment;
import cylerel.activity.contractdetails4.section.ContractDetails4AsxFragment;
import cylerel.activity.contractdetails4.section.bonds.ContractDetails4BondGeneralInfoFragment;
import cylerel.activity.contractdetails4.section.bonds.ContractDetails4BondNextOptFragment;
import cylerel.activity.contractdetails4.section.crypto.ContractDetails4ClarificationSectionFragment;
import cylerel.activity.contractdetails4.section.orders.ContractDetails4OrdersSectionFragment;
import cylerel.shared.ui.table.BaseLayoutManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import portfolio.PartitionAllocationFlagsHolder;

/**
 * A section of the fourth contract details screen: its id, where it shows, the fragment that shows
 * it, the contracts that have it and the market data it needs.
 */
public class ContractDetails4SectionDescriptor {
    /** Where a section shows: on the contract's page, or in the position bottom sheet. */
    public enum SectionPosition { MAIN, BOTTOM_SHEET }

    /** The contract's page itself: price panel, permission bar and buttons. */
    public static final ContractDetails4SectionDescriptor MAIN_CONTAINER = new ContractDetails4SectionDescriptor("main",
            SectionPosition.MAIN, null, cd -> true, new FlagsHolder(ContractDetailsActivity2.RECORD_FLAGS));

    static {
        // the exchange tells which sections a contract has
        MAIN_CONTAINER.m_flags.add(MktDataField.LISTING_EXCHANGE);
        // the overflow sheet offers the exit strategy where the server says the tool is available
        MAIN_CONTAINER.m_flags.add(MktDataField.EXIT_STRATEGY_TOOL_AVAILABILITY);
        // and the recurring investment where the contract allows one
        MAIN_CONTAINER.m_flags.add(MktDataField.ALLOW_RECURRING_INV);
        // the web sections the server names for the contract (the quote and company tabs)
        MAIN_CONTAINER.m_flags.add(MktDataField.CONTRACT_DETAILS_SECTIONS_4);
        // an event contract's buttons open the event trader
        MAIN_CONTAINER.m_flags.add(MktDataField.IS_EVENT_TRADING);
    }
    /** A bond's issuer, coupon, maturity and the other general fields, titled by its issuer. */
    public static final ContractDetails4SectionDescriptor BOND_GENERAL_INFO = new ContractDetails4SectionDescriptor("bond_general",
            SectionPosition.MAIN, ContractDetails4BondGeneralInfoFragment.class, ContractDetails4SectionDescriptor::isBond,
            BondDataField.createFlagsList(BondDataField.GENERAL_EXTENDED));
    /** A bond's next option date, shown once it is known. */
    public static final ContractDetails4SectionDescriptor BOND_NEXT_OPTION = new ContractDetails4SectionDescriptor("bond_next_option",
            SectionPosition.MAIN, ContractDetails4BondNextOptFragment.class, ContractDetails4SectionDescriptor::isBond,
            BondDataField.createFlagsList(BondDataField.GENERAL_EXTENDED));

    /** The product information of a contract listed on the ASX, shown once its data is there. */
    public static final ContractDetails4SectionDescriptor ASX = new ContractDetails4SectionDescriptor("asx",
            SectionPosition.MAIN, ContractDetails4AsxFragment.class, cd -> "ASX".equals(cd.record().listingExchange()),
            new FlagsHolder(MktDataField.ASX_PRODUCT_DATA));

    /** The contract's clarification banner, shown when the record names a clarification. */
    public static final ContractDetails4SectionDescriptor CLARIFICATION = new ContractDetails4SectionDescriptor("contract_clarification",
            SectionPosition.MAIN, ContractDetails4ClarificationSectionFragment.class, cd -> true,
            new FlagsHolder(MktDataField.CONTRACT_CLARIFICATION_TYPE, MktDataField.POSITION));

    /** The market data panel: the fields of its columns, and the underlying it may show. */
    public static final ContractDetails4SectionDescriptor MKT_DATA = new ContractDetails4SectionDescriptor("mkt_data",
            SectionPosition.MAIN, ContractDetails4MktDataFragment.class, cd -> true,
            new FlagsHolder(MktDataField.SEC_TYPE, MktDataField.UNDERLYING_CONID, MktDataField.ULTIMATE_UNDERLYING_CONID)) {
        @Override
        public FlagsHolder sectionMktDataFlags(ContractDetailsData cdData) {
            FlagsHolder flags = new FlagsHolder(super.sectionMktDataFlags(cdData));
            List fields = BaseLayoutManager.getMktDataPanelLayout(cdData.secType().key()).getColumnsMktDataField();
            if (fields != null) {
                flags.addAll(fields);
            }
            return flags;
        }
    };

    /** The contract's working orders; a tap on one opens the order sheet. */
    public static final ContractDetails4SectionDescriptor ORDERS = new ContractDetails4SectionDescriptor("orders",
            SectionPosition.MAIN, ContractDetails4OrdersSectionFragment.class, cd -> true, new FlagsHolder());

    /** The server's web section of the contract's key figures, on the quote tab where the server names it. */
    public static final ContractDetails4SectionDescriptor FUNDAMENTALS_MAIN = webSection("FUNDAMENTALS_MAIN");

    /** The server's web section about the company, on the company tab where the server names it. */
    public static final ContractDetails4SectionDescriptor FUNDAMENTALS_COMPANY = webSection("FUNDAMENTALS_COMPANY");

    /** The integrated chart, for contracts that support it; no tab of this screen holds it. */
    public static final ContractDetails4SectionDescriptor CHART = new ContractDetails4SectionDescriptor("chart",
            SectionPosition.MAIN, null, cd -> cylerel.shared.chart.ChartUtils.supportsIntegratedChart(cd.record()), new FlagsHolder());

    private static final List<ContractDetails4SectionDescriptor> SECTIONS = Arrays.asList(MKT_DATA, ORDERS, CLARIFICATION, BOND_GENERAL_INFO, BOND_NEXT_OPTION, ASX);

    private final String m_id;
    private final SectionPosition m_position;
    private final Class<? extends Fragment> m_fragmentClass;
    private final Predicate<ContractDetailsData> m_available;
    private final FlagsHolder m_flags;

    private ContractDetails4SectionDescriptor(String id, SectionPosition position, Class<? extends Fragment> fragmentClass,
                                              Predicate<ContractDetailsData> available, FlagsHolder flags) {
        m_id = id;
        m_position = position;
        m_fragmentClass = fragmentClass;
        m_available = available;
        m_flags = flags;
    }

    /** By the record's type, or else the type the contract was picked with. */
    private static boolean isBond(ContractDetailsData cdData) {
        String secType = cdData.record().secType();
        return ContractDetailsData.isBondDataAllowed(secType != null ? secType : cdData.data().getSecType());
    }

    /** The section of the id; the page itself for an unknown id. */
    public static ContractDetails4SectionDescriptor byId(String id) {
        return SECTIONS.stream().filter(s -> s.m_id.equals(id)).findFirst().orElse(MAIN_CONTAINER);
    }

    /** The page's sections that no tab holds. */
    public static Stream<ContractDetails4SectionDescriptor> getTopPanelSections() {
        return SECTIONS.stream().filter(s -> s.m_position == SectionPosition.MAIN && !ContractDetails4TabDescriptor.holds(s));
    }

    public static Stream<ContractDetails4SectionDescriptor> getBottomSheetSections() {
        return SECTIONS.stream().filter(s -> s.m_position == SectionPosition.BOTTOM_SHEET);
    }

    public String id() {
        return m_id;
    }

    public SectionPosition position() {
        return m_position;
    }

    public Class<? extends Fragment> fragmentClass() {
        return m_fragmentClass;
    }

    /** Whether the contract has this section. */
    public boolean available(ContractDetailsData cdData) {
        return m_available.test(cdData);
    }

    /** The fields the section shows, none for a contract without it. */
    public FlagsHolder sectionMktDataFlags(ContractDetailsData cdData) {
        return available(cdData) ? m_flags : new FlagsHolder();
    }

    /** No section shows the position by partition yet. */
    public PartitionAllocationFlagsHolder sectionPartitionFlags(ContractDetailsData cdData) {
        return new PartitionAllocationFlagsHolder();
    }

    /** The server's name of a web section (a key of the record's CD4 web sections), null for the app's own sections. */
    private String m_iServerCodeName;

    /** A section whose content is a web app, there when the record's web sections name it; no fragment of this program shows it. */
    private static ContractDetails4SectionDescriptor webSection(String serverCodeName) {
        final ContractDetails4SectionDescriptor section = new ContractDetails4SectionDescriptor(serverCodeName.toLowerCase(),
                SectionPosition.MAIN, null, cd -> namedByServer(cd.record(), serverCodeName), new FlagsHolder());
        section.m_iServerCodeName = serverCodeName;
        return section;
    }

    private static boolean namedByServer(control.Record record, String serverCodeName) {
        final java.util.Map sections = record.webSectionsAndParamsCD4();
        return sections != null && sections.containsKey(serverCodeName);
    }

    public String iServerCodeName() {
        return m_iServerCodeName;
    }

    /** Whether the tab holds the section and the record has it (a web section: the server names it). */
    public boolean sectionAllowed(control.Record record, ContractDetails4TabDescriptor tab) {
        return tab.holdsSection(this) && (m_iServerCodeName == null || namedByServer(record, m_iServerCodeName));
    }
}
