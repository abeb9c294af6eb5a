/*
 * Runs the collapsible Preview panel of the order entry screen. Expanding shows a looping
 * "loading..." indicator and asks the provider for an order preview. Collapsing stops the
 * indicator, resets the provider's preview data and hides the panel. Replies arrive through
 * updateOderPreviewData, which stops the indicator and drops replies that come after a collapse.
 * It also collapses the panel on errors, hands the data to OrderPreviewWrapper and scrolls to the
 * bottom when the reply has cash account or alignment data.
 */
package cylerel.shared.activity.orders;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import control.Control;
import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.OrderEntryExpandableHeader;
import cylerel.shared.util.IDestroyable;

import orders.OrderRulesResponse;
import orders.preview.OrderPreviewMessage.OrderPreviewMessageResponse;

import utils.S;

public class OrderPreviewExpandHeader extends OrderEntryExpandableHeader implements IDestroyable {

    public final OrderPreviewWrapper m_wrapper;
    public final TextView m_loadingText;
    public final TextView m_ellipsis;
    public final View m_loadingContainer;
    public final View m_messagesContainer;

    public final TextView m_headerLabel;
    public final View m_coloredContainer;

    public AlphaAnimation m_animation;
    /**
     * Sets how many dots the ellipsis shows; animate() cycles it through 1, 2 and 3.
     */
    public int m_loadCount;

    /**
     * Remembered so expand(true) can paint the placeholder in the same color as the panel.
     */
    public int m_bgColor;

    public final View m_placeHolder;

    /**
     * True only when the last reply was not null and reported success; hidePreview sets it back to
     * false.
     */
    public boolean m_previewLoaded = false;

    public final IOrderEditProvider m_provider;

    /**
     * Chains the 200 ms animation into a loop: each end starts the next dot step while the panel
     * is expanded, and stops the indicator once it is collapsed.
     */
    public final Animation.AnimationListener m_animateListener = new Animation.AnimationListener() {
        public void onAnimationStart( Animation animation ) {
        }

        public void onAnimationRepeat( Animation animation ) {
        }

        public void onAnimationEnd( Animation animation ) {
            if( expanded() ) {
                animate();
            } else {
                stopAnimationIfneeded();
            }
        }
    };

    /**
     * m_wrapper is created before hidePreview, because hidePreview passes nulls to it. The whole
     * panel starts hidden.
     */
    public OrderPreviewExpandHeader(final IOrderEditProvider provider ) {
        super(provider.findViewById( R.id.preview_panel_full_container ), R.id.preview_panel_content,
                R.id.hidden_focus_requester, L.getString( R.string.PREVIEW ), false );
        m_provider = provider;
        final View container = container();
        Record record = provider.getRecord();
        m_wrapper = new OrderPreviewWrapper(container, record, provider);

        m_loadingText = (TextView) container.findViewById( R.id.loading_label_id );
        m_ellipsis = (TextView) container.findViewById( R.id.loading_label_elipsis_id );
        m_loadingContainer = container.findViewById( R.id.loading_container_id );

        m_messagesContainer = container.findViewById( R.id.messages_panel_container_id );
        m_messagesContainer.setVisibility( View.GONE );
        hidePreview();

        m_headerLabel = (TextView)container.findViewById( R.id.header_label  );
        m_coloredContainer = container.findViewById( R.id.preview_panel_container );
        m_placeHolder = provider.findViewById(R.id.placeholder);

        container().setVisibility( View.GONE );
    }

    /**
     * The preview request is sent after the loading indicator has started, so the indicator shows
     * while the reply is pending.
     */
    public void expand(boolean expand) {
        if (Control.logAll()) {
            S.log(String.format("OrderPreviewExpandHeader %s Preview sub-panel.", expand ? "expanding" : "collapsing"), true);
        }
        super.expand(expand);

        if (expand) {
            startLoadAnimation();
            stopExpandCollapse(true);
            m_provider.requestOrderPreview();
        } else {
            stopExpandCollapse(false);
            stopAnimationIfneeded();
            m_provider.resetOrderPreviewData();
            hidePreview();
            m_messagesContainer.setVisibility( View.GONE );
        }

        // The placeholder comes from a provider lookup that may return null, so it is checked
        // before painting.
        if( m_placeHolder != null ){
            m_placeHolder.setBackgroundColor( expand ? m_bgColor : L.getColor( R.color.transparent_black ) );
        }

        container().setVisibility( expand ? View.VISIBLE : View.GONE );
    }

    public void bgColor( int color ) {
        m_bgColor = color;
        m_coloredContainer.setBackgroundColor( color );
    }

    public void fgColor( int color ) {
        m_headerLabel.setTextColor( color );
    }

    public final void hidePreview() {
        updateOderPreviewData(null, null, null);
    }

    public void updateOderPreviewData(final OrderPreviewMessageResponse responseFromServer,
                                      final OrderAccountRelatedData data, final OrderRulesResponse orderRules) {
        // Any call, including hidePreview, ends the loading indicator before the reply is checked.
        stopExpandCollapse(false);
        stopAnimationIfneeded();
        m_previewLoaded = responseFromServer != null && responseFromServer.isSucceeded();
        // A reply that arrives after the user collapsed the panel is not shown; the provider's
        // preview data is reset instead.
        if (responseFromServer != null && !expanded()) {
            if (Control.logAll()) {
                S.log(String.format("OrderPreviewExpandHeader ignored %s since already collapsed.", responseFromServer), true);
            }
            m_provider.resetOrderPreviewData();
            return;
        }

        if (Control.logAll()) {
            S.log("OrderPreviewExpandHeader received response " + responseFromServer, true);
        }

        // A reply that is not OK or carries errors collapses the panel, which also resets the
        // provider's preview data.
        if (responseFromServer != null && (!responseFromServer.isOK() || ! responseFromServer.errors().isEmpty())) {
            expand(false);
        }
        if (responseFromServer != null) {
            m_provider.checkButtons();
        }

        final boolean hasCashAccount = (responseFromServer != null ? responseFromServer.cashAccountData() : null) != null;
        m_wrapper.updateOderPreviewData(responseFromServer, data, orderRules);

        if (hasCashAccount || OrderPreviewMessageResponse.hasAlignmentData(responseFromServer)) {
            // The scroll is posted so it runs after the new preview content has been laid out.
            container().post(new Runnable() {
                @Override
                public void run() {
                    m_provider.scrollToBottom();
                }

            });
        }
    }

    /**
     * The listener is removed before cancel, so onAnimationEnd cannot start the loop again. The
     * call does nothing when no animation is running.
     */
    public final void stopAnimationIfneeded() {
        if( m_animation == null ) return;
        m_animation.setAnimationListener(null);
        m_loadingContainer.setVisibility( View.GONE );
        m_animation.cancel();
        m_loadingText.clearAnimation();
        m_animation = null;
        stopExpandCollapse(false);
    }

    public final void startLoadAnimation() {
        // The height copy is posted to run after layout, so the loading overlay takes the colored
        // panel's measured height; this happens only when the overlay was not already visible.
        if (m_loadingContainer.getVisibility() != View.VISIBLE) {
            m_coloredContainer.post(new Runnable() {
                @Override
                public void run() {
                    m_loadingContainer.getLayoutParams().height = m_coloredContainer.getHeight();
                }
            });
        }
        m_loadingContainer.setVisibility( View.VISIBLE );
        // Alpha goes from 1.0 to 1.0, so nothing fades; the animation only acts as a 200 ms timer
        // for the dot steps.
        m_animation = new AlphaAnimation( 1.0f, 1.0f );
        m_animation.setDuration( 200 /*ms*/ );
        m_animation.setAnimationListener( m_animateListener );
        animate();
    }

    public final void animate() {
        // Starting from 0, successive calls show ".", "..", "...", then wrap back to ".", because
        // a count of 4 is reset to 1.
        m_loadCount++;
        if( m_loadCount > 3 ) m_loadCount = 1;

        String s = "";
        for( int i = 0; i < m_loadCount; i++ ) {
            s += ".";
        }

        m_ellipsis.setText( s );
        m_loadingText.startAnimation( m_animation );
    }


    @Override
    public void destroy() {
        stopAnimationIfneeded();
        m_wrapper.destroy();
    }

    public OrderPreviewWrapper orderPreviewWrapper() {
        return m_wrapper;
    }

    public boolean previewLoaded() {
        return m_previewLoaded;
    }
}
