package cylerel.activity.contractdetails2;

import cylerel.activity.contractdetails.IBaseButtonsPanelAdapterProvider;

/**
 * The legacy contract details screen as its buttons panel sees it: also the chart state.
 */
public interface IButtonsPanelAdapterProvider extends IBaseButtonsPanelAdapterProvider {
    boolean showButtonsPanel();

    /** Whether the contract has a chart in the screen. */
    boolean supportsIntegratedChart();

    boolean showIntegratedChart();

    boolean isComboLoaded();
}
