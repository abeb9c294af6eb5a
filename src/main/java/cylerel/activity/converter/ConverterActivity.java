package cylerel.activity.converter;

import android.content.Context;
import android.content.Intent;

import cylerel.impact.converter.ImpactCurrencyConverterActivity;

/**
 * The currency converter screen of the non-Impact builds: the converter that the Impact build shows
 * (ImpactCurrencyConverterActivity), from the currency to convert to, on to the conversion.
 */
public class ConverterActivity extends ImpactCurrencyConverterActivity {

    /** Extra with the currency to start with; the same key the Impact converter reads. */
    public static final String FX_CURRENCY = "cylerel.converter.fx_currency";

    /**
     * The intent that opens the converter; the currency goes along only when it is not null.
     */
    public static Intent getStartIntent(Context context, String currency) {
        final Intent intent = new Intent(context, ConverterActivity.class);
        if (currency != null) {
            intent.putExtra(FX_CURRENCY, currency);
        }
        return intent;
    }
}
