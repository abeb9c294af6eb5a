package cylerel.activity.contractdetails4.config;

import cylerel.activity.contractdetails.ContractDetailsData;

import cylerel.app.R;
import cylerel.shared.persistent.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import mktdata.FlagsHolder;

import portfolio.PartitionAllocationFlagsHolder;

/**
 * A tab of the fourth contract details page and the sections it holds.
 */
public class ContractDetails4TabDescriptor {
    /** The contract's quote: for a bond, its general information and next option date. */
    public static final ContractDetails4TabDescriptor quote = new ContractDetails4TabDescriptor("quote", R.string.CD4_TAB_QUOTE,
            ContractDetails4SectionDescriptor.BOND_GENERAL_INFO, ContractDetails4SectionDescriptor.BOND_NEXT_OPTION,
            ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN);

    /** The company behind the contract, where the server has its section. */
    public static final ContractDetails4TabDescriptor company = new ContractDetails4TabDescriptor("company", R.string.CD4_TAB_COMPANY,
            ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY);

    private static final List<ContractDetails4TabDescriptor> TABS = Arrays.asList(quote, company);

    private final String m_id;
    private final int m_title;
    private final List<ContractDetails4SectionDescriptor> m_sections;

    private ContractDetails4TabDescriptor(String id, int title, ContractDetails4SectionDescriptor... sections) {
        m_id = id;
        m_title = title;
        m_sections = Arrays.asList(sections);
    }

    /** The tabs that have a section for the contract, in the order the user set. */
    public static List<ContractDetails4TabDescriptor> getTabs(ContractDetailsData cdData) {
        return orderedTabs().stream().filter(t -> !t.getSections(cdData).isEmpty()).collect(Collectors.toList());
    }

    /** Every tab, in the order the user set (Config.cd4TabsOrder); tabs it doesn't name follow in their usual order. */
    public static List<ContractDetails4TabDescriptor> orderedTabs() {
        final List<String> order = Arrays.asList(String.valueOf(Config.INSTANCE.cd4TabsOrder()).split(","));
        final List<ContractDetails4TabDescriptor> tabs = new ArrayList<>(TABS);
        tabs.sort(Comparator.comparingInt(t -> order.contains(t.m_id) ? order.indexOf(t.m_id) : order.size() + TABS.indexOf(t)));
        return tabs;
    }

    /** Stores the order of the tabs (Config.cd4TabsOrder). */
    public static void storeOrder(List<ContractDetails4TabDescriptor> tabs) {
        Config.INSTANCE.cd4TabsOrder(tabs.stream().map(t -> t.m_id).collect(Collectors.joining(",")));
    }

    static boolean holds(ContractDetails4SectionDescriptor section) {
        return TABS.stream().anyMatch(t -> t.m_sections.contains(section));
    }

    public String id() {
        return m_id;
    }

    /** The tab's name (a string resource). */
    public int title() {
        return m_title;
    }

    /** The tab's sections that the contract has, in their order. */
    public List<ContractDetails4SectionDescriptor> getSections(ContractDetailsData cdData) {
        return m_sections.stream().filter(s -> s.available(cdData)).collect(Collectors.toList());
    }

    public FlagsHolder mktDataFlags(ContractDetailsData cdData) {
        FlagsHolder flags = new FlagsHolder();
        for (ContractDetails4SectionDescriptor section : getSections(cdData)) {
            flags.addAll(section.sectionMktDataFlags(cdData));
        }
        return flags;
    }

    public PartitionAllocationFlagsHolder partitionFlags(ContractDetailsData cdData) {
        PartitionAllocationFlagsHolder flags = new PartitionAllocationFlagsHolder();
        for (ContractDetails4SectionDescriptor section : getSections(cdData)) {
            flags.addFlags(section.sectionPartitionFlags(cdData));
        }
        return flags;
    }

    /** Whether the section belongs to this tab. */
    public boolean holdsSection(ContractDetails4SectionDescriptor section) {
        return m_sections.contains(section);
    }

    /** Whether the tab has something to show for the contract. */
    public boolean canShowTab(ContractDetailsData cdData) {
        return !getSections(cdData).isEmpty();
    }
}
