/*
 * Last converter step. refreshData fills a message naming the from and to currencies held by the
 * converter's subscription, and the done button finishes the activity. The message view is kept
 * only between view creation and destruction, and refreshData skips its work outside that time.
 */
package cylerel.impact.converter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import fxconversion.CurrencyBalance;

/**
 * Converter step after the conversion order was submitted: tells which pair was converted; done
 * closes the converter.
 */
public class ImpactConverterPostTradeFragment extends ImpactConverterBaseFragment {

    private TextView m_message;

    @Override
    public Type type() {
        return Type.POST;
    }

    @Override
    public String title() {
        return L.getString(R.string.IMPACT_CONVERTER_TITLE);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_converter_post_trade_fragment, container, false);
        m_message = view.findViewById(R.id.post_trade_message);
        // Finishing the activity ends the whole converter, not just this step.
        view.findViewById(R.id.done_button).setOnClickListener(v -> converterActivity().finish());
        return view;
    }

    @Override
    public void refreshData() {
        // No view yet, or it is already destroyed, so there is nothing to fill.
        if (m_message == null) {
            return;
        }
        final ImpactConverterSubscription subscription = converterSubscription();
        m_message.setText(L.getString(R.string.IMPACT_CONVERTER_ORDER_SUBMITTED,
                name(subscription.fromCurrency()), name(subscription.toCurrency())));
    }

    @Override
    public void onDestroyViewGuarded() {
        m_message = null;
        super.onDestroyViewGuarded();
    }

    private static String name(CurrencyBalance currency) {
        // A missing currency shows as an empty name instead of failing the message format.
        return currency != null ? currency.name() : "";
    }
}
