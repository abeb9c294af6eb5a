/*
 * Features section that shows one label/icon row for each BondDataField.FEATURES entry whose value
 * is true. initTitle adds a "none" label beside the title and keeps the expand indicator;
 * onInflated builds the rows, and each record update checks whether any feature is true to choose
 * between the none label and the indicator, set expandability, and refresh the rows only when
 * something is true. Unlike the show-more sections it has a single fixed field list.
 */
package cylerel.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import mktdata.FlagsHolder;

/**
 * Wrapper implementation for contract details panel "Bond Features" section
 */
public class BondFeaturesSectionWrapper extends BaseCdSectionWrapper {
    public BondDataWrapper m_dataWrapperPanel; // component that holds views
    public List m_fields;
    public View m_noneLabel;
    public View m_expandIndicator;

    /* INIT */

    public BondFeaturesSectionWrapper(ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo) {
        super("bond_features", root, helper, contractInfo, R.layout.contract_details_section_bond_features, L.getString(R.string.BOND_FEATURES));
    }

    @Override
    public void init(Object data) {
        m_fields = BondDataField.FEATURES;
    }

    @Override
    public View initTitle(String title) {
        View root = super.initTitle(title);
        ViewGroup extraContainer = (ViewGroup)root.findViewById(R.id.sectionTitleExtraContainer);
        LayoutInflater.from(root.getContext()).inflate(R.layout.contract_details_section_bonds_features_none, extraContainer);
        m_noneLabel = extraContainer.findViewById(R.id.none_label);
        m_expandIndicator = root.findViewById(R.id.sectionIndicator);
        return root;
    }

    @Override
    public FlagsHolder flags() {
        // Flags for all features are requested regardless of expanded state; onRecordChangedInUI
        // reads these values on every update to decide whether the section can expand.
        return BondDataField.createFlagsList(m_fields);
    }

    @Override
    public void onInflated() {
        m_dataWrapperPanel = new BondDataWrapper(helper().activity(), sectionRoot(), m_fields, BondDataWrapper.DataType.BOOLEAN_TYPE);
    }

    /* BEHAVIOUR */
    @Override
    public void onRecordChangedInUI(Record rec) {
        // When no feature is true the none label shows, the indicator hides and the section cannot
        // be expanded.
        boolean isTrue = m_dataWrapperPanel.isAnyValueTrue(rec);
        BaseUIUtil.visibleOrGone(m_noneLabel, !isTrue);
        BaseUIUtil.visibleOrGone(m_expandIndicator, isTrue);
        expandable(isTrue);
        if (isTrue) {
            if (m_dataWrapperPanel != null) {
                m_dataWrapperPanel.updateFromRecord(rec);
            }
        }
    }
}
