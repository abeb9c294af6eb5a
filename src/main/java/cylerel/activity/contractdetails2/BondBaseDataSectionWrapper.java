/*
 * Drives a collapsible bond data section that shows either a short or a full list of BondDataField
 * rows and switches between them with a show-more button. init caches both lists from the abstract
 * dataFields/reducedDataFields, onInflated builds a BondDataWrapper over the short list and wires
 * the button, and each toggle rebuilds the wrapper, relabels the button, may resubscribe and
 * repaints from the helper's current record. The toggle state m_extendedData is the state shared
 * by all of these steps and is kept in the saved Bundle under the section id.
 */
package cylerel.activity.contractdetails2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.app.R;

import java.util.List;

import mktdata.FlagsHolder;

/**
 * Intermediary class needed to share behavior of general/description sections. 
 */
public abstract class BondBaseDataSectionWrapper extends BaseCdSectionWrapper {
    public BondDataWrapper m_dataWrapperPanel;
    public TextView m_showMoreButton;

    public List m_fields;
    public List m_reducedFields;

    public boolean m_extendedData = false;

    /* INIT */

    public BondBaseDataSectionWrapper(String id, ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo, String titleText) {
        super(id, root, helper, contractInfo, R.layout.contract_details_section_bond_data, titleText);
    }

    @Override
    public FlagsHolder flags() {
        // A collapsed section requests no flags; an expanded one requests flags only for the list
        // currently on screen, so toggling changes what the subscription needs.
        return isExpanded() ?
            BondDataField.createFlagsList(m_extendedData? dataFields() : reducedDataFields()) :
            new FlagsHolder();
    }

    @Override
    public void init(Object data) {
        m_reducedFields = reducedDataFields();
        m_fields = dataFields();
    }

    @Override
    public void onInflated() {
        m_dataWrapperPanel = new BondDataWrapper(helper().activity(), sectionRoot(), m_reducedFields, BondDataWrapper.DataType.VALUE_TYPE);
        m_showMoreButton = (TextView) sectionRoot().findViewById(R.id.show_more_btn);
        m_showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_extendedData = !m_extendedData;
                extendedDataChanged(true);
            }
        });
    }

    /* BEHAVIOR */

    @Override
    public void onRecordChangedInUI(Record rec) {
        if (m_dataWrapperPanel != null) {
            m_dataWrapperPanel.updateFromRecord(rec);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // Keyed by id() so that several sections can save their toggle state into the same Bundle
        // without overwriting each other.
        outState.putBoolean(id(), m_extendedData);
    }

    @Override
    public void restoreInstanceState(Bundle inState) {
        m_extendedData = inState.getBoolean(id(), false);
        // Passes false so restoring state does not resubscribe; this relies on onInflated having
        // already set m_showMoreButton and sectionRoot.
        extendedDataChanged(false);
    }

    public final void extendedDataChanged(boolean shouldResubscribe) {
        // Building a new wrapper clears both columns and re-adds rows, so the previous wrapper's
        // views are replaced rather than appended to.
        m_dataWrapperPanel = new BondDataWrapper(helper().activity(), sectionRoot(), m_extendedData ? m_fields : m_reducedFields, BondDataWrapper.DataType.VALUE_TYPE);
        m_showMoreButton.setText(!m_extendedData ? R.string.SHOW_MORE : R.string.SHOW_LESS);

        if (shouldResubscribe) {
            if (subscription() != null) {
                subscription().resubscribeOnExpandedStateChange(this);
            }
        }

        // New rows start hidden, so this repaint from the current record is what makes rows with
        // values visible again.
        onRecordChangedInUI(helper().record());
    }

    public abstract List dataFields();
    public abstract List reducedDataFields();
}
