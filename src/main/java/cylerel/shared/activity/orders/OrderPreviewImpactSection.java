/*
 * Fills the impact and financial alignment rows of an order preview from a server reply. Each row
 * shows an effect icon with text and a flags icon, counter and text, each part hidden when its
 * data is absent. applyData shows the section when either row has content and gives the extra
 * dependent views the section's visibility. Header choice depends on
 * AllowedFeatures.impactBuild().
 */
package cylerel.shared.activity.orders;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import control.AllowedFeatures;

import cylerel.shared.R;
import cylerel.shared.columnchooser.ServerIconManager;
import cylerel.shared.ui.CounterBadgeTextView;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import orders.preview.OrderPreviewMessage.ImpactEffectData;
import orders.preview.OrderPreviewMessage.ImpactFlagsData;
import orders.preview.OrderPreviewMessage.OrderPreviewMessageResponse;

public class OrderPreviewImpactSection {

    public final View m_container;

    public final ImageView m_financialEffectIcon;
    public final TextView m_financialEffectText;
    public final ImageView m_financialFlagsIcon;
    public final TextView m_financialFlagsText;
    public final CounterBadgeTextView m_financialFlagsCounterIcon;

    public final ImageView m_impactEffectIcon;
    public final TextView m_impactEffectText;
    public final ImageView m_impactFlagsIcon;
    public final TextView m_impactFlagsText;
    public final CounterBadgeTextView m_impactFlagsCounterIcon;

    /**
     * Views outside the section that must appear and disappear together with it.
     */
    public final View[] m_dependentViews;

    public OrderPreviewImpactSection(final View container, final View...dependentViews) {
        m_container = container.findViewById(R.id.preview_impact_section);
        m_impactEffectIcon = (ImageView) container.findViewById( R.id.preview_impact_effect_icon );
        m_impactEffectText = (TextView) container.findViewById( R.id.preview_impact_effect_text );
        m_impactFlagsIcon = (ImageView) container.findViewById( R.id.preview_impact_flags_icon );
        m_impactFlagsCounterIcon = (CounterBadgeTextView) container.findViewById( R.id.preview_impact_flags_counter );
        m_impactFlagsText = (TextView) container.findViewById( R.id.preview_impact_flags_text );

        m_financialEffectIcon = (ImageView) container.findViewById( R.id.preview_financial_effect_icon );
        m_financialEffectText = (TextView) container.findViewById( R.id.preview_financial_effect_text );
        m_financialFlagsIcon = (ImageView) container.findViewById( R.id.preview_financial_flags_icon );
        m_financialFlagsCounterIcon = (CounterBadgeTextView) container.findViewById( R.id.preview_financial_flags_counter );
        m_financialFlagsText = (TextView) container.findViewById( R.id.preview_financial_flags_text );

        m_dependentViews = dependentViews;

        // Only one of the two alignment headers is shown, chosen by AllowedFeatures.impactBuild().
        BaseUIUtil.visibleOrGone( container.findViewById( R.id.alignment_section_header ), !AllowedFeatures.impactBuild() );
        BaseUIUtil.visibleOrGone( container.findViewById( R.id.alignment_section_header_impact ), AllowedFeatures.impactBuild() );
    }

    public void applyData( final OrderPreviewMessageResponse previewResponse ) {
        boolean visible = false;
        // A null or non-OK reply leaves visible false, which hides the section and all dependent
        // views.
        if( previewResponse != null && previewResponse.isOK() ){
            // The non-short-circuit |= runs both apply calls, so the financial row is refreshed
            // even when the impact row already made the section visible.
            visible |= applyImpactAlignmentData( previewResponse );
            visible |= applyFinancialAlignmentData( previewResponse );
        }

        m_container.setVisibility( visible ? View.VISIBLE : View.GONE );
        // Each dependent view copies the section's visibility after it is set, so it is either
        // VISIBLE or GONE.
        for( View dependent: m_dependentViews ) {
            dependent.setVisibility( m_container.getVisibility() );
        }
    }

    public final boolean applyImpactAlignmentData( final OrderPreviewMessageResponse previewResponse) {
        return applyAlignmentData(previewResponse.impactEffectData(), previewResponse.impactFlagsData(),
                m_impactEffectIcon, m_impactEffectText, m_impactFlagsCounterIcon, m_impactFlagsIcon, m_impactFlagsText);
    }

    public final boolean applyFinancialAlignmentData(final OrderPreviewMessageResponse previewResponse) {
        return applyAlignmentData(previewResponse.financialEffectData(), previewResponse.financialFlagsData(), 
                m_financialEffectIcon, m_financialEffectText, m_financialFlagsCounterIcon, m_financialFlagsIcon, m_financialFlagsText);
    }



    /**
     * Shows or hides one row and returns true if any part of it is visible. With a list of one
     * entry, that entry is used; with two, the second is used. Empty lists, null lists and lists
     * longer than two give null data, so that half of the row is hidden.
     */
    public final boolean applyAlignmentData(final List<ImpactEffectData> effectList, final List<ImpactFlagsData> flagsList,
                                    final ImageView effectIcon, final TextView effectText,
                                    final CounterBadgeTextView flagsCounter, final ImageView flagsIcon, final TextView flagsText) {
        // get data
        ImpactEffectData effectData = null;
        if( effectList != null ) {
            if (effectList.size()==1) {
                effectData = effectList.get(0);
            } else if (effectList.size()==2) {
                effectData = effectList.get(1);
            }
        }
        ImpactFlagsData flagsData = null;
        if( flagsList != null ) {
            if( flagsList.size()==1) {
                flagsData = flagsList.get(0);
            } else if( flagsList.size()==2) {
                flagsData = flagsList.get(1);
            }
        }

        // cache null
        boolean visibleEffect = !ImpactEffectData.isNull(effectData);
        // The flags half is decided apart from the effect half, so a row can show flags without an
        // effect or an effect without flags.
        boolean visibleFlag = !ImpactFlagsData.isNull(flagsData);

        // set values
        BaseUIUtil.visibleOrGone(effectIcon, visibleEffect);
        BaseUIUtil.visibleOrGone(effectText, visibleEffect);
        if( visibleEffect ){
            effectIcon.setImageDrawable( ServerIconManager.getIcon( effectIcon.getContext(), effectData.effectCode() ) );
            // The effect message is parsed as HTML and turned back into plain text, so tags are
            // dropped and no styling is kept.
            effectText.setText(Html.fromHtml(effectData.effectMessage()).toString());
        } else {
            // Hidden parts get their text cleared, so a later reply without data cannot leave
            // stale text behind.
            effectText.setText(null);
        }

        BaseUIUtil.visibleOrGone(flagsCounter, visibleFlag);
        BaseUIUtil.visibleOrGone( flagsIcon, visibleFlag );
        BaseUIUtil.visibleOrGone( flagsText, visibleFlag );
        if( visibleFlag ) {
            flagsCounter.setText(flagsData.flagsCount());
            // Unlike the effect text, the flags message keeps the styled HTML result.
            flagsText.setText(Html.fromHtml(flagsData.flagsMessage()));
        } else {
            flagsCounter.setText("");
            flagsText.setText(null);
        }
        return visibleEffect || visibleFlag;
    }
}
