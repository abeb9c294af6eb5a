/*
 * Description section that feeds the reduced and extended description field lists into the shared
 * show-more behavior, saving its toggle under the id "bond_description".
 */
package cylerel.activity.contractdetails2;

import android.view.ViewGroup;

import contract.ContractInfo;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.app.R;
import cylerel.shared.i18n.L;

import java.util.List;

public class BondDescriptionSectionWrapper extends BondBaseDataSectionWrapper {
    public BondDescriptionSectionWrapper(ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo) {
        super("bond_description", root, helper, contractInfo, L.getString(R.string.BOND_DESCRIPTION));
    }

    @Override
    public List reducedDataFields() {
        return BondDataField.descriptionSectionReducedList(null);
    }

    @Override
    public List dataFields() {
        return BondDataField.descriptionSectionExtendedList(null);
    }
}
