package cylerel.impact.converter;

import android.app.Dialog;

import cylerel.activity.converter.BaseConverterSubscription;
import cylerel.shared.activity.base.BaseSubscription;

import fxconversion.CurrencyBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the Impact currency converter across its steps: the currencies that can be converted
 * to and from, the chosen pair, the amounts entered and whether the conversion order was
 * submitted. ImpactCurrencyConverterActivity picks the step to show from it.
 */
public class ImpactConverterSubscription extends BaseConverterSubscription {

    /** True once the conversion order is submitted; the activity then shows the post-trade step. */
    public boolean m_orderSubmitted;

    private final List<CurrencyBalance> m_toCurrenciesSupported = new ArrayList<>();
    private final List<CurrencyBalance> m_fromCurrenciesSupported = new ArrayList<>();
    private CurrencyBalance m_toCurrency;
    private CurrencyBalance m_fromCurrency;
    private String m_fromAmount;
    private String m_toAmount;

    public ImpactConverterSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
    }

    /** The currencies the user can convert to. */
    public List<CurrencyBalance> toCurrenciesSupported() {
        return m_toCurrenciesSupported;
    }

    /** The currencies the user can convert from. */
    public List<CurrencyBalance> fromCurrenciesSupported() {
        return m_fromCurrenciesSupported;
    }

    /** The currency to convert to; null until chosen. */
    public CurrencyBalance toCurrency() {
        return m_toCurrency;
    }

    public void toCurrency(CurrencyBalance toCurrency) {
        m_toCurrency = toCurrency;
    }

    /** The currency to convert from; null until chosen. */
    public CurrencyBalance fromCurrency() {
        return m_fromCurrency;
    }

    public void fromCurrency(CurrencyBalance fromCurrency) {
        m_fromCurrency = fromCurrency;
    }

    /** The amount entered in the "from" currency; null when none. */
    public String fromAmount() {
        return m_fromAmount;
    }

    public void fromAmount(String fromAmount) {
        m_fromAmount = fromAmount;
    }

    /** The amount entered in the "to" currency; null when none. */
    public String toAmount() {
        return m_toAmount;
    }

    public void toAmount(String toAmount) {
        m_toAmount = toAmount;
    }

    /**
     * Clears both amounts, so the converter step opens empty.
     */
    public void resetFromToAmount() {
        m_fromAmount = null;
        m_toAmount = null;
    }

    /**
     * The dialog that asks to confirm the conversion order (dialog id 13). No conversion order is
     * sent from this subscription, so none is pending: null.
     */
    public Dialog confirmationDialog() {
        return null;
    }

    /**
     * The dialog that shows the conversion order's warning (dialog id 16); null, as for
     * confirmationDialog().
     */
    public Dialog warningDialog() {
        return null;
    }
}
