package cylerel.activity.contractdetails2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contract.ContractInfo;

import control.IRecordListener;
import control.Record;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import mktdata.FlagsHolder;

/**
 * A collapsible section of contract details: a title row (tap to expand or collapse) over the
 * section's content, inflated from its layout into the root. A section is a listener of the
 * contract's record with its own flags(); its screen subscribes it and asks again when the flags
 * change (ICdSectionHelper.ISectionsSubscription).
 */
public abstract class BaseCdSectionWrapper implements IRecordListener {
    private final String m_id;
    private final ICdSectionHelper m_helper;
    private final ViewGroup m_sectionContainer;
    private final View m_sectionRoot;
    private final View m_title;
    private boolean m_expanded;
    private boolean m_expandable = true;

    public BaseCdSectionWrapper(String id, ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo, int layoutId, int captionId) {
        this(id, root, helper, contractInfo, layoutId, L.getString(captionId));
    }

    public BaseCdSectionWrapper(String id, ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo, int layoutId, String titleText) {
        m_id = id;
        m_helper = helper;
        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        m_title = initTitle(titleText);
        root.addView(m_title);
        m_sectionContainer = (ViewGroup) inflater.inflate(R.layout.contract_details_section_container, root, false);
        root.addView(m_sectionContainer);
        m_sectionRoot = inflater.inflate(layoutId, m_sectionContainer, false);
        m_sectionContainer.addView(m_sectionRoot);
        m_sectionContainer.setVisibility(View.GONE);
        m_title.setOnClickListener(v -> {
            if (m_expandable) {
                setExpanded(!m_expanded);
            }
        });
        init(contractInfo);
        onInflated();
    }

    /** The title row with the caption; subclasses add to its sectionTitleExtraContainer. */
    public View initTitle(String title) {
        final View view = LayoutInflater.from(m_helper.activity()).inflate(R.layout.contract_details_section_title, null, false);
        ((TextView) view.findViewById(R.id.sectionTitle)).setText(title);
        return view;
    }

    public abstract void init(Object data);

    public void onInflated() {
    }

    public void onRecordChangedInUI(Record record) {
    }

    @Override
    public FlagsHolder flags() {
        return new FlagsHolder();
    }

    @Override
    public void onRecordChanged(Record record) {
        m_helper.activity().runOnUiThread(() -> onRecordChangedInUI(record));
    }

    public void onResume() {
    }

    public void destroy() {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void restoreInstanceState(Bundle inState) {
    }

    public String id() {
        return m_id;
    }

    public ICdSectionHelper helper() {
        return m_helper;
    }

    public ICdSectionHelper.ISectionsSubscription subscription() {
        return m_helper.getSubscription();
    }

    public View sectionRoot() {
        return m_sectionRoot;
    }

    public ViewGroup sectionContainer() {
        return m_sectionContainer;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    /** Shows or hides the content; the flags follow, so the section is subscribed again. */
    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
        m_sectionContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        ((TextView) m_title.findViewById(R.id.sectionIndicator)).setText(expanded ? "\u2212" : "+");
        if (subscription() != null) {
            subscription().resubscribeOnExpandedStateChange(this);
        }
    }

    /** Whether a tap on the title may expand the section. */
    public void expandable(boolean expandable) {
        m_expandable = expandable;
    }

    public void showSection(boolean show) {
        m_title.setVisibility(show ? View.VISIBLE : View.GONE);
        m_sectionContainer.setVisibility(show && m_expanded ? View.VISIBLE : View.GONE);
    }
}
