package cylerel.activity.contractdetails4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.contractdetails.ContractDetailsActUtils;
import cylerel.activity.contractdetails.ContractDetailsData;
import cylerel.activity.contractdetails.ContractDetailsPricePanelViewModel;
import cylerel.activity.contractdetails.ICDSubscriptionsManager;
import cylerel.activity.contractdetails.IContractDetails;
import cylerel.activity.contractdetails2.ButtonsPanelAdapter;
import cylerel.activity.contractdetails2.IButtonsPanelAdapterProvider;
import cylerel.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import cylerel.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * One contract's page of the fourth contract details screen: the price panel with its permission
 * bar, the buy and sell buttons, and the sections that the contract has (its tabs' and the top
 * panel's), each a child fragment with its own subscription. The page's subscription merges the
 * sections' fields into one record listener.
 */
public class ContractDetailsFragment4 extends ContractDetails4BaseFragment<ContractDetailsFragment4Subscription>
        implements IButtonsPanelAdapterProvider, IContractDetails {
    private ContractDetailsPricePanelViewModel m_pricePanel;
    private ButtonsPanelAdapter m_buttonsPanelAdapter;
    /** The sections shown for the contract. */
    private List<ContractDetails4SectionDescriptor> m_sections;

    @Override
    public ContractDetailsFragment4Subscription createSubscriptionImpl(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic,
                                                                       ContractDetailsData contractDetailsData, Object... extraData) {
        return new ContractDetailsFragment4Subscription(key, fragLogic, contractDetailsData);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_2, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_pricePanel = new ContractDetailsPricePanelViewModel(requireActivity(), view.findViewById(R.id.pricePanel), fragmentLogic().cdData());
        m_buttonsPanelAdapter = new ButtonsPanelAdapter(this);
        m_buttonsPanelAdapter.initializeUi();
        m_buttonsPanelAdapter.orderButtons();
    }

    @Override
    public void onDestroyViewGuarded() {
        m_pricePanel = null;
        m_buttonsPanelAdapter = null;
        m_sections = null;
        super.onDestroyViewGuarded();
    }

    /** The record's change reaches the panel and buttons; a change of sections rebuilds them. */
    @Override
    public void updateFromRecordUi(Record record, MktDataChangesSet changedFlags) {
        ContractDetailsFragment4Subscription subscription = getSubscription();
        if (m_pricePanel == null || subscription == null) {
            return;
        }
        m_pricePanel.updateFromRecord(record, 0);
        if (showButtonsPanel()) {
            m_buttonsPanelAdapter.showPanelUpdate();
        }
        if (subscription.buySellButtonsOrderChangeRequested().getAndSet(false)) {
            refreshButtonsPanel();
        }
        boolean sectionsChanged = subscription.updateFromRecord(record)
                | subscription.tabsRefreshClearingSelectionRequested().getAndSet(false)
                | subscription.tabsRefreshRetainingSelectionRequested().getAndSet(false);
        List<ContractDetails4SectionDescriptor> sections = sections();
        if (sectionsChanged || !sections.equals(m_sections)) {
            m_sections = sections;
            subscription.rebuildTabs();
            showSections(sections);
        }
    }

    /** The sections the contract has: the top panel's, then its tabs'. */
    private List<ContractDetails4SectionDescriptor> sections() {
        ContractDetailsData cdData = fragmentLogic().cdData();
        List<ContractDetails4SectionDescriptor> sections = new ArrayList<>();
        ContractDetails4SectionDescriptor.getTopPanelSections().filter(s -> s.available(cdData)).forEach(sections::add);
        for (ContractDetails4TabDescriptor tab : ContractDetails4TabDescriptor.getTabs(cdData)) {
            sections.addAll(tab.getSections(cdData));
        }
        return sections;
    }

    /** Adds the sections that are not shown yet, in order. */
    private void showSections(List<ContractDetails4SectionDescriptor> sections) {
        FragmentManager fm = getChildFragmentManager();
        for (ContractDetails4SectionDescriptor section : sections) {
            // a web section (fragment class null) has no fragment in this program
            if (section.fragmentClass() != null && fm.findFragmentByTag(section.id()) == null) {
                Fragment fragment = fm.getFragmentFactory().instantiate(requireContext().getClassLoader(), section.fragmentClass().getName());
                fragment.setArguments(fragmentLogic().sectionArguments(section));
                fm.beginTransaction().add(R.id.sections, fragment, section.id()).commitNowAllowingStateLoss();
            }
        }
    }

    /** Lays the buy and sell buttons out again, in the order the settings give. */
    public void refreshButtonsPanel() {
        if (m_buttonsPanelAdapter != null) {
            m_buttonsPanelAdapter.orderButtons();
        }
    }

    /** The page keeps no section subscriptions of its own. */
    @Override
    public ICDSubscriptionsManager subscriptionManager() {
        return null;
    }

    @Override
    public String loggerName() {
        return "ContractDetailsFragment4";
    }

    // IButtonsPanelAdapterProvider

    @Override
    public ViewGroup buttonsPanel() {
        return (ViewGroup) findViewById(R.id.buttons_panel);
    }

    @Override
    public Record record() {
        return fragmentLogic().getRecord();
    }

    /** Buy and sell open the order ticket for the contract, the chart button its full chart. */
    @Override
    public void onButtonClick(View button) {
        int id = button.getId();
        if (id == R.id.buy_button || id == R.id.sell_button) {
            ContractDetailsActUtils.createOrder((IContractDetails) requireActivity(), record(), null, fragmentLogic().cdData().data(),
                    id == R.id.buy_button ? 'B' : 'S', false);
        } else if (id == R.id.full_chart) {
            startActivity(cylerel.activity.contractdetails2.FullChartActivity.createIntent(requireActivity(), fragmentLogic().cdData().data()));
        }
    }

    @Override
    public boolean showButtonsPanel() {
        return true;
    }

    /** Whether the contract can be charted (the full-chart button); no tab of this page holds the chart. */
    @Override
    public boolean supportsIntegratedChart() {
        return cylerel.shared.chart.ChartUtils.supportsIntegratedChart(record());
    }

    @Override
    public boolean showIntegratedChart() {
        return false;
    }

    @Override
    public boolean isComboLoaded() {
        return false;
    }

    // IContractDetails: the page's overflow sheet starts the ticket and the exit strategy from here

    @Override
    public void childNavigation(boolean childNavigation) {
        ((IContractDetails) requireActivity()).childNavigation(childNavigation);
    }

    @Override
    public cylerel.shared.activity.base.ActivityStateMask states() {
        return activityStateMask();
    }
}
