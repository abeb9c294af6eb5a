package cylerel.shared.activity.base;

/**
 * Host of the market data availability prompt: gives its message and takes the user's choice.
 */
public interface IMarketDataAvailabilityDialogCallback {

    void onDataAvailabilitySelected(boolean isInsistOnDelayedData);

    String getMdDialogMessage();
}
