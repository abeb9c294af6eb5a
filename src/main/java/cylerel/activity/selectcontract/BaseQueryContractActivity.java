package cylerel.activity.selectcontract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import amc.persistent.QuotePersistentItem;

import com.google.android.material.snackbar.Snackbar;

import contract.ContractMessage;
import contract.ContractSelector;
import contract.SecType;
import contract.TypeGroupObject;

import cylerel.activity.base.BaseActivity;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.selectcontract.RedirectTarget;
import cylerel.ui.AsciiEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the contract search screens. Typing in editor() asks for type-ahead results (query),
 * which typeAheadLoaded() puts into typeAheadAdapter(); with no text the screen shows the
 * suggestions of quoteListContainerFragment() in instrumentSuggestionContainer(). A selected
 * contract goes to the redirect target when the search has one, else back to the caller
 * (returnOnExit) or to its contract details.
 */
public abstract class BaseQueryContractActivity extends BaseActivity<QueryContractSubscription> {

    /** Extra: the RedirectTarget the selected contract goes to. */
    public static final String REDIRECT_TARGET_EXTRA = "cylerel.selectcontract.redirect_target";
    /** Extra: the selection goes back to the caller as the activity result. */
    public static final String RETURN_ON_EXIT_EXTRA = "cylerel.selectcontract.return_on_exit";
    /** Extra of the result: the selected contract. */
    public static final String CONTRACT_EXTRA = "cylerel.contractdetails.data";

    public abstract AsciiEditText editor();

    public abstract ViewGroup instrumentSuggestionContainer();

    public abstract BaseQuoteListContainerFragment quoteListContainerFragment(Bundle arg);

    public abstract ContractTypesAdapter typeAheadAdapter();

    public abstract void setTypeAheadLoading(boolean loading);

    /**
     * Shows the views of the mode; listViewMode() still gives the previous mode here.
     */
    public abstract void setListViewModeUi(QueryContractSubscription.ListViewMode mode);

    public abstract void quickAddToWatchlist(List<QuotePersistentItem> contracts, ContractSelector.QuickAddToWatchlist qatw);

    /**
     * The subclass has set its content view before this runs.
     */
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        if (locateSubscription() == null) {
            SubscriptionMgr.setSubscription(createSubscription());
        }

        final AsciiEditText editor = editor();
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                toggleVisibilities(editable);
                onSearchTextChanged(editable.toString().trim());
            }
        });
        editor.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                executeSearch();
                return true;
            }
            return false;
        });

        final ViewGroup container = instrumentSuggestionContainer();
        if (container != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), quoteListContainerFragment(getIntent().getExtras()))
                    .commit();
        }
    }

    public QueryContractSubscription createSubscription() {
        return new QueryContractSubscription(createSubscriptionKey());
    }

    private void onSearchTextChanged(String text) {
        if (text.isEmpty()) {
            setListViewMode(QueryContractSubscription.ListViewMode.RECENT_SEARCH);
        } else {
            query(text, null, null, null, null, null);
        }
    }

    /**
     * Asks for the type-ahead results of the text.
     */
    public void query(String text, ContractMessage.SearchBy by, String symbol, ContractMessage.SearchType type,
                      String exchange, String currency) {
        setTypeAheadLoading(true);
        getSubscription().query(text, by, symbol, type, exchange, currency);
    }

    /**
     * Runs the search of the editor's text at once (the keyboard's search key).
     */
    public void executeSearch() {
        final String text = editor().getText().toString().trim();
        if (!text.isEmpty()) {
            query(text, null, null, null, null, null);
        }
    }

    /**
     * The type-ahead results came; null stands for none.
     */
    public void typeAheadLoaded(ArrayList<TypeGroupObject> result) {
        setTypeAheadLoading(false);
        typeAheadAdapter().setData(result);
        setListViewMode(QueryContractSubscription.ListViewMode.TYPE_AHEAD_SEARCH);
    }

    /**
     * Follows the typed text; nothing by default.
     */
    public void toggleVisibilities(Editable editable) {
    }

    public void setListViewMode(QueryContractSubscription.ListViewMode mode) {
        setListViewModeUi(mode);
        getSubscription().listViewMode(mode);
    }

    public QueryContractSubscription.ListViewMode listViewMode() {
        final QueryContractSubscription subscription = getSubscription();
        return subscription != null ? subscription.listViewMode() : null;
    }

    /**
     * Whether the results are grouped in sec type tabs.
     */
    public boolean allowTabs() {
        return true;
    }

    /**
     * The sec type the selected contract must have derivatives of; null for any.
     */
    public SecType requiredDerivativeSecType() {
        return null;
    }

    public String requiredDerivativeString() {
        return null;
    }

    public RedirectTarget redirectTarget() {
        return (RedirectTarget) getIntent().getSerializableExtra(REDIRECT_TARGET_EXTRA);
    }

    public boolean hasRedirect() {
        return redirectTarget() != null;
    }

    /**
     * Whether this screen handles the redirect to the target itself.
     */
    public boolean handleRedirect(RedirectTarget target) {
        return false;
    }

    /**
     * Whether the selection goes back to the caller rather than to the contract's details.
     */
    public boolean getReturnOnExit() {
        return getIntent().getBooleanExtra(RETURN_ON_EXIT_EXTRA, false);
    }

    public void exitActivity(ContractSelectedParcelable contract) {
        exitActivity(contract, null);
    }

    /**
     * Leaves with the selected contract.
     *
     * @param etfRequest the ETF the selection was asked for, if any
     */
    public void exitActivity(ContractSelectedParcelable contract, ContractSelectedParcelable etfRequest) {
        final Intent intent = new Intent();
        intent.putExtra(CONTRACT_EXTRA, contract);
        if (hasRedirect()) {
            redirect(intent, etfRequest, redirectTarget());
        } else {
            finishExit(intent, null, getReturnOnExit());
        }
    }

    public void redirect(Intent intent, ContractSelectedParcelable etfRequest, RedirectTarget target) {
        if (target == RedirectTarget.TAX_OPTIMIZER) {
            // the tax optimizer opens on the picked contract
            ContractSelectedParcelable contract = intent.getParcelableExtra(CONTRACT_EXTRA);
            startActivity(cylerel.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity.getStartIntent(this,
                    contract.conidExchObj().conid(), contract.contractInfo().symbol(), contract.contractInfo().companyName(), null, null));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        finishExit(intent, target, getReturnOnExit());
    }

    /**
     * Finishes with the selection as the result; when it does not go back to the caller, the
     * contract's details open.
     */
    public void finishExit(Intent intent, RedirectTarget target, boolean returnOnExit) {
        setResult(RESULT_OK, intent);
        if (!returnOnExit && intent.getExtras() != null) {
            // A search for the option chain or wizard opens it on the picked underlying; one for a
            // new order (of the ticket, or of an OCA group) opens the ticket on the contract.
            final ContractSelectedParcelable picked = intent.getParcelableExtra(CONTRACT_EXTRA);
            final Intent details = target == RedirectTarget.OPTIONS
                    ? SharedFactory.getOptionsHelper().getOptionChainIntent(this, picked, picked.contractInfo().symbol())
                    : target == RedirectTarget.OPTIONS_WIZARD
                    ? SharedFactory.getOptionsHelper().getOptionWizardIntent(this, new cylerel.shared.options.OptionsWizardParams(picked.conidExchObj().conIdExchange()))
                    : getIntent().hasExtra("cylerel.act.contractdetails.orderSide")
                    ? cylerel.shared.activity.orders.BaseOrderEditFragment.createIntentForOCAGroupOrder(this, intent.getParcelableExtra(CONTRACT_EXTRA),
                            getIntent().getCharExtra("cylerel.act.contractdetails.orderSide", 'B'), getIntent().getStringExtra("cylerel.act.order.oca_group_id"), null)
                    : new Intent(this, SharedFactory.getClassProvider().getContractDetailsActivity());
            details.putExtras(intent.getExtras());
            startActivity(details);
        }
        finish();
    }

    public void makeSnackbar(String text) {
        Snackbar.make(contentView(), text, Snackbar.LENGTH_SHORT).show();
    }
}
