package cylerel.shared.util;

import android.content.Context;
import android.content.Intent;

import contract.SecType;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.selectcontract.RedirectTarget;

/**
 * Start intents of the contract search screen.
 */
public final class QueryContractStarter {

    /** Extra: where the selected contract goes (a RedirectTarget). */
    public static final String REDIRECT_TARGET = "cylerel.selectcontract.redirect_target";
    /** Extra: the search looks for a contract with derivatives of this sec type (key). */
    public static final String REQUIRED_DERIVATIVE_SEC_TYPE = "cylerel.selectcontract.required_derivative_sec_type";
    /** Extra: the encoded sec types the company search offers. */
    public static final String COMPANY_SEARCH_SEC_TYPES = "cylerel.form.selectcontract.companySearchSecTypes";
    /** Extra: the sec types (keys) the search starts with. */
    public static final String INITIAL_SEC_TYPES = "cylerel.selectcontract.initial_sec_types";
    /** Extra: the text the search starts with. */
    public static final String SEARCH_TEXT = "cylerel.selectcontract.search_text";

    private QueryContractStarter() {
    }

    private static Intent queryContractIntent(Context context) {
        return new Intent(context, SharedFactory.getClassProvider().getQueryContractActivity());
    }

    public static Intent simpleQueryContractIntent(Context context) {
        return queryContractIntent(context);
    }

    /**
     * A search for an underlying that has derivatives of the sec type; the selection goes to the
     * target.
     */
    public static Intent queryContractWithRequiredDerivative(Context context, RedirectTarget target, SecType derivativeSecType) {
        final Intent intent = queryContractIntent(context);
        intent.putExtra(REDIRECT_TARGET, target);
        intent.putExtra(REQUIRED_DERIVATIVE_SEC_TYPE, derivativeSecType.key());
        return intent;
    }

    /**
     * @param initialSecTypes the sec types the search starts with
     * @param companySearchSecTypes the encoded sec types the company search offers
     * @param target where the selection goes
     */
    public static Intent queryContractIntentWithRedirect(Context context, String[] initialSecTypes, String companySearchSecTypes, RedirectTarget target) {
        final Intent intent = queryContractIntent(context);
        intent.putExtra(INITIAL_SEC_TYPES, initialSecTypes);
        intent.putExtra(COMPANY_SEARCH_SEC_TYPES, companySearchSecTypes);
        intent.putExtra(REDIRECT_TARGET, target);
        return intent;
    }

    /**
     * A search whose selection opens an order of the side.
     *
     * @param side 'B' or 'S'
     * @param textToSearch the text the search starts with, may be null
     * @param transparent whether the order screen opens over the screen below it
     */
    public static Intent searchIntentForOrderCreation(Context context, char side, String textToSearch, boolean transparent) {
        final Intent intent = queryContractIntent(context);
        intent.putExtra("cylerel.act.contractdetails.orderSide", side);
        intent.putExtra("cylerel.activity.transparent", transparent);
        if (textToSearch != null) {
            intent.putExtra(SEARCH_TEXT, textToSearch);
        }
        return intent;
    }

    /** Extra: the sec types (keys) the search leaves out. */
    public static final String EXCLUDED_SEC_TYPES = "cylerel.selectcontract.excluded_sec_types";

    /**
     * A search that hands the selected contract back to the caller (as a ContractSelectedParcelable).
     *
     * @param selectOnly whether the selection only returns, instead of opening the contract
     * @param excludedSecTypes the sec types (keys) the search leaves out, may be null
     * @param textToSearch the text the search starts with, may be null
     */
    public static Intent addQuoteIntent(Context context, boolean selectOnly, String[] excludedSecTypes, String textToSearch) {
        final Intent intent = queryContractIntent(context);
        intent.putExtra("cylerel.selectcontract.return_on_exit", selectOnly);
        intent.putExtra(EXCLUDED_SEC_TYPES, excludedSecTypes);
        if (textToSearch != null) {
            intent.putExtra(SEARCH_TEXT, textToSearch);
        }
        return intent;
    }
}
