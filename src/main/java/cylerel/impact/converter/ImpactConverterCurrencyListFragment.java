/*
 * Base of the converter steps that pick a currency. A subclass supplies the list through
 * currencies() and where a choice goes through currencySelected. refreshData rebuilds one row per
 * currency showing its name and balance. Each row's click stores the choice and then calls
 * loadWorkflowElementFragment on the activity. The view fields are set in onCreateViewGuarded and
 * cleared in onDestroyViewGuarded, and refreshData does nothing outside that window.
 */
package cylerel.impact.converter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.util.BaseUIUtil;

import fxconversion.CurrencyBalance;

import java.util.List;

/**
 * A converter step that lists currencies with their balances; tapping one chooses it and moves
 * the converter to the next step.
 */
public abstract class ImpactConverterCurrencyListFragment extends ImpactConverterBaseFragment {

    /**
     * Null while there is no view; refreshData checks this field to tell.
     */
    private LinearLayout m_currencyList;
    private TextView m_noCurrencies;

    /** The currencies to choose from. */
    public abstract List<CurrencyBalance> currencies();

    /** Stores the chosen currency in the subscription. */
    public abstract void currencySelected(CurrencyBalance currency);

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_converter_currency_list, container, false);
        m_currencyList = view.findViewById(R.id.currency_list);
        m_noCurrencies = view.findViewById(R.id.no_currencies);
        return view;
    }

    @Override
    public void refreshData() {
        // Before the view is created or after it is destroyed, there is nothing to draw into.
        if (m_currencyList == null) {
            return;
        }
        // Rows are rebuilt from scratch on each refresh, so earlier rows and their click handlers
        // are dropped.
        m_currencyList.removeAllViews();
        final List<CurrencyBalance> currencies = currencies();
        final LayoutInflater inflater = LayoutInflater.from(m_currencyList.getContext());
        for (final CurrencyBalance currency : currencies) {
            // Platform two-line row, inflated without attaching so the addView below adds it
            // exactly once.
            final View row = inflater.inflate(android.R.layout.simple_list_item_2, m_currencyList, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(currency.name());
            ((TextView) row.findViewById(android.R.id.text2)).setText(currency.balance());
            row.setOnClickListener(v -> {
                // The choice is stored first so that the next step, loaded right after, can read
                // it from the subscription.
                currencySelected(currency);
                converterActivity().loadWorkflowElementFragment();
            });
            m_currencyList.addView(row);
        }
        // An empty list shows the no-currencies text; otherwise that text is hidden.
        BaseUIUtil.visibleOrGone(m_noCurrencies, currencies.isEmpty());
    }

    @Override
    public void onDestroyViewGuarded() {
        // Cleared so refreshData stops touching views of a destroyed view tree.
        m_currencyList = null;
        m_noCurrencies = null;
        super.onDestroyViewGuarded();
    }
}
