/*
 * Converter step that lists the subscription's to-currencies under the step's title, and saves the
 * tapped currency as the subscription's to-currency.
 */
package cylerel.impact.converter;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import fxconversion.CurrencyBalance;

import java.util.List;

/**
 * Converter step: choose the currency to convert to.
 */
public class ImpactConverterToFragment extends ImpactConverterCurrencyListFragment {

    @Override
    public Type type() {
        return Type.TO;
    }

    @Override
    public String title() {
        return L.getString(R.string.IMPACT_CONVERTER_TO_TITLE);
    }

    @Override
    public List<CurrencyBalance> currencies() {
        return converterSubscription().toCurrenciesSupported();
    }

    @Override
    public void currencySelected(CurrencyBalance currency) {
        // This choice also changes fromCurrenciesSupported, which leaves this currency out of the
        // from list.
        converterSubscription().toCurrency(currency);
    }
}
