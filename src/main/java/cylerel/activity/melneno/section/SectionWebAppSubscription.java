package cylerel.activity.melneno.section;

import android.app.Activity;

import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The subscription of a web app shown as a section of a screen (not a fragment of its own): it
 * is keyed by the section id and talks to the section's web view holder, its context provider.
 */
public abstract class SectionWebAppSubscription extends WebDrivenSubscription {
    public final String m_sectionId;

    public SectionWebAppSubscription(String sectionId) {
        super(new BaseSubscription.SubscriptionKey("SectionWebApp_" + sectionId));
        m_sectionId = sectionId;
    }

    /** The activity of the screen that holds the section. */
    @Override
    public Activity activity() {
        final IWebDrivenContextProvider provider = contextProvider();
        return provider != null ? provider.activity() : super.activity();
    }
}
