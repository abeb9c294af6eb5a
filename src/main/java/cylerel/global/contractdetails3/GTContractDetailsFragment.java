/*
 * Variant of the contract details fragment whose footer view is hidden instead of being
 * initialized.
 */
package cylerel.global.contractdetails3;

import android.view.View;

import cylerel.impact.contractdetails3.ContractDetailsFragment;

public class GTContractDetailsFragment extends ContractDetailsFragment {

    @Override
    public void initFooter(View v) {
        // footer is always hidden here
        v.setVisibility(View.GONE);
    }


}
