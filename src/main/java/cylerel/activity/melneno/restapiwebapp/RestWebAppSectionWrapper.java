/*
 * Section view for a web-app section of the contract-details screen, tied to its
 * RestWebAppSectionSubscription through the helper. The header gets an extra "show more" link that
 * starts hidden. When the expand or collapse animation ends, the wrapper pushes the new expanded
 * state into the subscription and subscribes on the first expansion. It then shows or hides the
 * link. A page load without an error checks the link again, since authentication or content may
 * have changed.
 */
package cylerel.activity.melneno.restapiwebapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.contractdetails2.BaseWebViewCdSectionWrapper;
import cylerel.activity.contractdetails2.ICdSectionHelper;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.persistent.CdSectionWrapperId;
import cylerel.shared.util.BaseUIUtil;

import melneno.WebAppType;

/**
 * The wrapper holds no subscription reference; each call looks it up through the helper by section
 * wrapper id.
 */
public class RestWebAppSectionWrapper extends BaseWebViewCdSectionWrapper {
    public final CdSectionWrapperId m_sectionWrapper;
    /**
     * Created in initTitle, so it is null until the header is built.
     */
    public TextView m_showMoreLink;

    public RestWebAppSectionWrapper(CdSectionWrapperId sectionWrapper, ViewGroup parent, ICdSectionHelper helper, ContractInfo contractInfo, int sectionOrderIndex) {
        super(sectionWrapper.id(), parent, helper, contractInfo, sectionOrderIndex, sectionWrapper.caption());
        m_sectionWrapper = sectionWrapper;
    }

    @Override
    public WebAppType webAppType() {
        // Marks this section as the SSO-authenticated REST web-app type.
        return WebAppType.RestApi_SSO;
    }

    @Override
    public View initTitle(String caption) {
        final View sectionHeader = super.initTitle(caption);
        // inflate the extra title element, then get the extra link
        ViewGroup extraTitleContainer = sectionHeader.findViewById(R.id.sectionTitleExtraContainer);
        // Inflates the extra header layout into the title's extra container and keeps the link
        // view from it.
        m_showMoreLink = (TextView) LayoutInflater.from(sectionHeader.getContext()).inflate(R.layout.reuters_section_extra_header, extraTitleContainer).findViewById(R.id.show_more_link);
        // The link starts hidden and becomes visible only through updateShowMoreState.
        m_showMoreLink.setVisibility(View.GONE);
        // The click uses the helper's header title as the title of the opened screen.
        m_showMoreLink.setOnClickListener(v -> {
            RestWebAppSectionSubscription subscription = getSectionSubscription();
            if (subscription != null) {
                // should not be null at this state, but making sure
                subscription.openMoreUrl(helper().headerTitle().toString());
            }
        });
        return  sectionHeader;
    }

    @Override
    public void init(Object initObject) {
        // nothing to do here
    }

    @Override
    public void onAnimationFinished(boolean begin) {
        super.onAnimationFinished(begin);
        // update the subscription state here. this will control whether to subscribe or unsubscribe to the subscription
        final BaseSubscription sub = updateSectionStateInSubscription(begin);

        // Subscribes only on expansion and only if not already subscribed; collapsing just clears
        // the expanded flag.
        if (begin && sub != null && !sub.subscribed()) {
            // subscribe when expanded for the first time
            sub.setSubscribed(true);
        }

        // The link is always hidden on collapse, since begin is false.
        updateShowMoreState(begin);
    }

    /**
     * Returns null without a change when the helper has no subscription for this section.
     */
    public final RestWebAppSectionSubscription updateSectionStateInSubscription(boolean isExpanded) {
        RestWebAppSectionSubscription subscription = getSectionSubscription();
        if (subscription != null) {
            subscription.sectionExpanded(isExpanded);
        }
        return subscription;
    }

    /**
     * For example, an expanded section with a non-empty more-URL whose last load did not fail
     * shows the link; if any one of these is false, the link is gone.
     */
    public final void updateShowMoreState(boolean begin) {
        RestWebAppSectionSubscription subscription = getSectionSubscription();
        if (subscription != null) {
            // show the link only when expanded, a more-URL exists and authentication succeeded
            BaseUIUtil.visibleOrGone(m_showMoreLink, begin && isExpanded() &&
                    BaseUtils.isNotNull(m_sectionWrapper.url().moreUrl()) && subscription.isAuthSucceeded());
        }
    }

    /**
     * Looks the subscription up fresh on each call, so it can return null before one is
     * registered.
     */
    public RestWebAppSectionSubscription getSectionSubscription() {
        return helper().getSubscription().getRestApiWebappSubscription(m_sectionWrapper);
    }

    @Override
    public void onPageLoaded(Integer errorCode) {
        // Only a null error code counts as success; any code leaves the link as it is.
        if (errorCode == null) {
            // NO ERROR
            updateShowMoreState(true);
        }
    }

    /**
     * Factory for the section's subscription, with the same arguments as its constructor.
     */
    public RestWebAppSectionSubscription createSubscription(CdSectionWrapperId sectionWrapper, boolean sectionExpanded, Record record) {
        return new RestWebAppSectionSubscription(sectionWrapper, sectionExpanded, record);
    }

    /**
     * Restarts a download only when permission was granted and a web-view holder exists.
     */
    public void storagePermissionsChanged(boolean granted) {
        if (webViewHolder() != null && granted) {
            webViewHolder().webAppProcessor().restartDownload();
        }
    }
}
