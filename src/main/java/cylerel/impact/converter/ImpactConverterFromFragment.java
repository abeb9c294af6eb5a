/*
 * The "from" step of the currency list: it offers the subscription's fromCurrenciesSupported list
 * and stores the tapped currency with fromCurrency, after which the list base moves the converter
 * on.
 */
package cylerel.impact.converter;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import fxconversion.CurrencyBalance;

import java.util.List;

/**
 * Converter step: choose the currency to convert from.
 */
public class ImpactConverterFromFragment extends ImpactConverterCurrencyListFragment {

    @Override
    public Type type() {
        return Type.FROM;
    }

    @Override
    public String title() {
        return L.getString(R.string.IMPACT_CONVERTER_FROM_TITLE);
    }

    @Override
    public List<CurrencyBalance> currencies() {
        return converterSubscription().fromCurrenciesSupported();
    }

    @Override
    public void currencySelected(CurrencyBalance currency) {
        converterSubscription().fromCurrency(currency);
    }
}
