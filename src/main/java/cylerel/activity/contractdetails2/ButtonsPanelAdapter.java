/*
 * Extends the base buttons panel with a full-chart button kept first in the panel. initializeUi
 * finds it, orderButtons inserts it at index 0 after the base ordering, and buttons() appends it
 * to the base list. showPanelUpdate and hideButtonsPanel both hide it when the provider shows an
 * integrated chart or a combo is loaded, and otherwise attach the shared click listener.
 * hideButtonsPanel also sizes the not-available-for-trading message: error height and three lines
 * when the chart button is hidden, button height and two lines when it remains.
 */
package cylerel.activity.contractdetails2;

import android.view.View;

import cylerel.activity.contractdetails.BaseButtonsPanelAdapter;
import cylerel.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;
import cylerel.activity.contractdetails.TradingRestrictedBottomSheetDialog;
import cylerel.app.R;
import cylerel.shared.i18n.L;

import java.util.List;

public class ButtonsPanelAdapter extends BaseButtonsPanelAdapter {

    public View m_chartButton;

    public ButtonsPanelAdapter(IButtonsPanelAdapterProvider buttonsPanelAdapterProvider) {
        super(buttonsPanelAdapterProvider);
    }

    @Override
    public void initializeUi() {
        super.initializeUi();
        m_chartButton = m_buttonsPanel.findViewById(R.id.full_chart);
    }

    @Override
    public void orderButtons() {
        super.orderButtons();
        // Index 0 makes the chart button the first child, ahead of the buttons placed by the base
        // ordering.
        m_buttonsPanel.addView(m_chartButton, 0);
    }

    @Override
    public void showPanelUpdate() {
        super.showPanelUpdate();

        // Every provider call is cast to IButtonsPanelAdapterProvider, the type the constructor
        // accepts.
        if (((IButtonsPanelAdapterProvider) m_provider).showButtonsPanel()) {
            if (m_chartButton != null) {
                if (((IButtonsPanelAdapterProvider) m_provider).supportsIntegratedChart()) {
                    boolean showIntegratedChart = ((IButtonsPanelAdapterProvider) m_provider).showIntegratedChart();
                    boolean comboLoaded = ((IButtonsPanelAdapterProvider) m_provider).isComboLoaded();

                    if (showIntegratedChart || comboLoaded) {
                        m_chartButton.setVisibility(View.GONE);
                    } else {
                        // This branch only attaches the listener and leaves the button's current
                        // visibility unchanged.
                        m_chartButton.setOnClickListener(m_onClickListener);
                    }
                } else {
                    m_chartButton.setVisibility(View.GONE);
                }
            }
            // Permission-based visibility runs after the chart decision and only when the panel is
            // shown.
            updateVisiblityBasesOnPermissions();
        }
    }

    @Override
    public void hideButtonsPanel() {
        boolean showIntegratedChart = ((IButtonsPanelAdapterProvider) m_provider).showIntegratedChart();
        boolean comboLoaded = ((IButtonsPanelAdapterProvider) m_provider).isComboLoaded();

        if ((showIntegratedChart || comboLoaded)) {

            if (m_chartButton != null) {
                m_chartButton.setVisibility(View.GONE);
            }

            // With the chart button gone the message gets the taller error height and up to three
            // lines.
            m_notAvailableForTrading.getLayoutParams().height = L.getDimensionPixels(R.dimen.cd_error_height);
            m_notAvailableForTrading.setMaxLines(3);
        } else {

            if (m_chartButton != null) {
                m_chartButton.setOnClickListener(m_onClickListener);
            }

            m_notAvailableForTrading.getLayoutParams().height = L.getDimensionPixels(R.dimen.ct_new_button_height);
            m_notAvailableForTrading.setMaxLines(2);
        }
    }

    @Override
    public BaseTradingRestrictedBottomSheetDialog tradeRestrictionBottomDialog(CharSequence message) {
        return TradingRestrictedBottomSheetDialog.newInstance(message);
    }

    @Override
    public List buttons() {
        // The base list gets the chart button appended last, while orderButtons places it first in
        // the layout.
        List buttons = super.buttons();
        buttons.add(m_chartButton);
        return buttons;
    }

    @Override
    public String loggerName() {
        return "ButtonsPanelAdapter";
    }
}
