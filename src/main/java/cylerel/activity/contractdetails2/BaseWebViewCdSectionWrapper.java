package cylerel.activity.contractdetails2;

import android.view.ViewGroup;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.performancedetails.PerformanceDetailsWebViewWrapper;

import melneno.WebAppType;

/**
 * A contract details section that shows a web app: its layout holds the web view
 * (web_driven_layout_section), which gets its holder when the section is first expanded.
 */
public abstract class BaseWebViewCdSectionWrapper extends BaseCdSectionWrapper {
    private PerformanceDetailsWebViewWrapper m_webViewHolder;

    public BaseWebViewCdSectionWrapper(String id, ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo, int layoutId, String caption) {
        super(id, root, helper, contractInfo, layoutId, caption);
    }

    public abstract WebAppType webAppType();

    /** The section's web app subscription, hosted by the web view holder. */
    public abstract WebDrivenSubscription getSectionSubscription();

    /** The page finished loading; errorCode is its HTTP error, or null. */
    public abstract void onPageLoaded(Integer errorCode);

    /** Expanding or collapsing the section finished. */
    public void onAnimationFinished(boolean begin) {
        if (begin && m_webViewHolder == null) {
            final WebDrivenSubscription subscription = getSectionSubscription();
            if (subscription != null) {
                m_webViewHolder = new PerformanceDetailsWebViewWrapper(this, sectionRoot(), subscription);
            }
        }
    }

    public PerformanceDetailsWebViewWrapper webViewHolder() {
        return m_webViewHolder;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        onAnimationFinished(expanded);
    }

    @Override
    public void onRecordChangedInUI(Record record) {
    }

    @Override
    public void destroy() {
        if (m_webViewHolder != null) {
            m_webViewHolder.destroy();
            m_webViewHolder = null;
        }
    }
}
