package cylerel.impact.converter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.interfaces.SharedFactory;

import fxconversion.CurrencyBalance;

/**
 * Converter step: the chosen pair, with the amount to convert entered in the "from" or the "to"
 * currency. The amounts go to the subscription as they are typed; Preview opens the preview.
 */
public class ImpactConverterFragment extends ImpactConverterBaseFragment {

    private TextView m_fromCurrency;
    private TextView m_toCurrency;
    private EditText m_fromAmount;
    private EditText m_toAmount;

    @Override
    public Type type() {
        return Type.CONVERT;
    }

    @Override
    public String title() {
        return L.getString(R.string.IMPACT_CONVERTER_TITLE);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_converter_fragment, container, false);
        m_fromCurrency = view.findViewById(R.id.from_currency);
        m_toCurrency = view.findViewById(R.id.to_currency);
        m_fromAmount = view.findViewById(R.id.from_amount);
        m_toAmount = view.findViewById(R.id.to_amount);
        m_fromAmount.addTextChangedListener(new AmountWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                converterSubscription().fromAmount(s.toString());
            }
        });
        m_toAmount.addTextChangedListener(new AmountWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                converterSubscription().toAmount(s.toString());
            }
        });
        // Preview: the alert comes first unless the user asked not to see it again; both lead to
        // the preview sheet, under the tag the activity delivers the preview to.
        view.findViewById(R.id.preview_button).setOnClickListener(v -> {
            if (SharedFactory.getPersistentStorage().isDialogSuppressed("converter_alert")) {
                ImpactConverterPreviewBottomSheetDialog.newInstance().show(getChildFragmentManager(),
                        "cylerel.impact.converter.ImpactConverterPreviewBottomSheetDialog");
            } else {
                ImpactCurrencyConverterAlertBottomSheetDialog.Companion.newInstance().show(getChildFragmentManager(),
                        "cylerel.impact.converter.ImpactCurrencyConverterAlertBottomSheetDialog");
            }
        });
        return view;
    }

    @Override
    public void refreshData() {
        if (m_fromCurrency == null) {
            return;
        }
        final ImpactConverterSubscription subscription = converterSubscription();
        m_fromCurrency.setText(text(subscription.fromCurrency()));
        m_toCurrency.setText(text(subscription.toCurrency()));
        setIfChanged(m_fromAmount, subscription.fromAmount());
        setIfChanged(m_toAmount, subscription.toAmount());
    }

    @Override
    public void onDestroyViewGuarded() {
        m_fromCurrency = null;
        m_toCurrency = null;
        m_fromAmount = null;
        m_toAmount = null;
        super.onDestroyViewGuarded();
    }

    private static String text(CurrencyBalance currency) {
        return currency != null ? currency.toString() : "";
    }

    /** Leaves the field alone when it already shows the amount, so the cursor stays put. */
    private static void setIfChanged(EditText field, String amount) {
        final String text = amount != null ? amount : "";
        if (!text.equals(field.getText().toString())) {
            field.setText(text);
        }
    }

    /**
     * A TextWatcher that only looks at the text after the change.
     */
    private abstract static class AmountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
