package cylerel.impact.contractdetails3;

import android.os.Bundle;
import android.view.View;

import cylerel.activity.contractdetails4.ContractDetailsFragment4;
import cylerel.app.R;

/**
 * The Impact contract details page: the contract's page (prices, permission bar, sections) and
 * its footer, the buy and sell buttons, which initFooter sets up.
 */
public class ContractDetailsFragment extends ContractDetailsFragment4 {
    private boolean m_footerShown;

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        initFooter(view.findViewById(R.id.buttons_panel));
    }

    /** Shows the footer, which then follows the contract's permissions. */
    public void initFooter(View v) {
        m_footerShown = true;
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean showButtonsPanel() {
        return m_footerShown;
    }

    @Override
    public String loggerName() {
        return "ContractDetailsFragment";
    }
}
