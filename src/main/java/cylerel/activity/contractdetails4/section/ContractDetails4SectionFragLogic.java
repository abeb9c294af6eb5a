package cylerel.activity.contractdetails4.section;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import control.Control;
import control.Record;

import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails.ICDSubscriptionsManager;
import cylerel.activity.contractdetails4.IContractDetailsFragment4;
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * What a section of the fourth contract details page reads from its arguments (as the pager
 * adapter makes them): the contract and its record, the section, and the page's carousel index.
 */
public class ContractDetails4SectionFragLogic {
    /** The argument naming the section (its descriptor's id); absent for the page itself. */
    public static final String SECTION_KEY = "cylerel.activity.contractdetails4.section";

    private final Bundle m_arguments;
    private final Fragment m_fragment;
    private final ContractDetailsData m_cdData;
    private final ContractDetails4SectionDescriptor m_sectionDescriptor;

    public ContractDetails4SectionFragLogic(Bundle arguments, Fragment fragment) {
        m_arguments = arguments;
        m_fragment = fragment;
        ContractSelectedParcelable contract = arguments.getParcelable("cylerel.contractdetails.data");
        m_cdData = new ContractDetailsData(contract, Control.instance().getRecord(contract.conidExchObj(), null));
        m_sectionDescriptor = ContractDetails4SectionDescriptor.byId(arguments.getString(SECTION_KEY));
    }

    /** The arguments of a section of this page: the page's, naming the section. */
    public Bundle sectionArguments(ContractDetails4SectionDescriptor section) {
        Bundle args = new Bundle(m_arguments);
        args.putString(SECTION_KEY, section.id());
        return args;
    }

    public ContractDetailsData cdData() {
        return m_cdData;
    }

    public Record getRecord() {
        return m_cdData.record();
    }

    public ContractDetails4SectionDescriptor getSectionDescriptor() {
        return m_sectionDescriptor;
    }

    public ContractDetails4SectionDescriptor.SectionPosition position() {
        return m_sectionDescriptor.position();
    }

    public int getCarouselIndex() {
        return m_arguments.getInt("cylerel.activity.contractdetails4.carousel_idx", 0);
    }

    public String getConidEx() {
        return m_arguments.getString("cylerel.activity.conidExchange");
    }

    /** The section's fragment while it is added, else null. */
    public IContractDetailsFragment4 getFragment() {
        return m_fragment.isAdded() && m_fragment instanceof IContractDetailsFragment4 ? (IContractDetailsFragment4) m_fragment : null;
    }

    /** The manager of the page that holds the section, if any. */
    public ICDSubscriptionsManager subscriptionManager() {
        Fragment parent = m_fragment.getParentFragment();
        return parent instanceof IContractDetailsFragment4 ? ((IContractDetailsFragment4) parent).subscriptionManager() : null;
    }
}
