/*
 * General section that feeds the fixed GENERAL_REDUCED and GENERAL_EXTENDED lists into the shared
 * show-more behavior under the id "bond_general".
 */
package cylerel.activity.contractdetails2;

import android.view.ViewGroup;

import contract.ContractInfo;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.app.R;
import cylerel.shared.i18n.L;

import java.util.List;

public class BondGeneralSectionWrapper extends BondBaseDataSectionWrapper {
    public BondGeneralSectionWrapper(ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo) {
        super("bond_general", root, helper, contractInfo, L.getString(R.string.BOND_GENERAL));
    }

    @Override
    public List reducedDataFields() {
        return BondDataField.GENERAL_REDUCED;
    }

    @Override
    public List dataFields() {
        return BondDataField.GENERAL_EXTENDED;
    }
}
