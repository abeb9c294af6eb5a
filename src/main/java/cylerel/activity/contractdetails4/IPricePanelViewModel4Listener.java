/*
 * Callback for a click on the overnight-trading "learn more" link.
 */
package cylerel.activity.contractdetails4;

public interface IPricePanelViewModel4Listener {
    void onOvernightLearnMoreHyperLinkClicked();
}
