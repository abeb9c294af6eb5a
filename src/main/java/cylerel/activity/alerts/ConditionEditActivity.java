package cylerel.activity.alerts;

import alerts.AlertInfo;
import alerts.ConditionType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.alerts.ConditionInfoParcelableWrapper;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen to create one condition of an alert: its kind (price, trade, time, margin cushion or
 * volume, as ConditionType lists them), the contract's symbol (of a price, trade or volume
 * condition; "*" for a trade of any contract), the operator (">=" or "<=") and the value (a price,
 * a time yyyyMMdd-HH:mm:ss in GMT, a cushion in % or a volume; a trade condition has none). OK
 * hands it back under "cylerel.activity.alerts.Condition".
 */
public class ConditionEditActivity extends BaseActivity<BaseSubscription> {

    /** The hint of the value of each kind, in ConditionType's order. */
    private static final int[] VALUE_HINTS = {R.string.CONDITION_PRICE, 0, R.string.CONDITION_TIME,
            R.string.CONDITION_MARGIN, R.string.CONDITION_VOLUME};

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.condition_edit);
        final Spinner type = findViewById(R.id.condition_type);
        final EditText symbol = findViewById(R.id.condition_symbol);
        final EditText operator = findViewById(R.id.condition_operator);
        final EditText value = findViewById(R.id.condition_value);
        final String contract = getIntent().getStringExtra("cylerel.activity.alerts.ContractName");
        if (contract != null) {
            symbol.setText(contract);
        }
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.alert_condition_types)));
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final ConditionType kind = ConditionType.values()[position];
                final boolean hasValue = kind != ConditionType.CONDITION_TRADE;
                symbol.setVisibility(hasContract(kind) ? View.VISIBLE : View.GONE);
                operator.setVisibility(hasValue ? View.VISIBLE : View.GONE);
                value.setVisibility(hasValue ? View.VISIBLE : View.GONE);
                if (hasValue) {
                    value.setHint(VALUE_HINTS[position]);
                    value.setInputType(kind == ConditionType.CONDITION_TIME ? InputType.TYPE_CLASS_TEXT
                            : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.condition_ok).setOnClickListener(v -> {
            final ConditionType kind = ConditionType.values()[type.getSelectedItemPosition()];
            final AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
            condition.type(kind.key());
            if (hasContract(kind)) {
                final String typed = symbol.getText().toString().trim();
                condition.conidEx(kind == ConditionType.CONDITION_TRADE && typed.isEmpty() ? "*" : typed + "@SMART");
            }
            if (kind != ConditionType.CONDITION_TRADE) {
                condition.operator(operator.getText().toString().trim());
                condition.value(value.getText().toString().trim());
            }
            final Intent result = new Intent();
            result.putExtra("cylerel.activity.alerts.Condition", new ConditionInfoParcelableWrapper(condition));
            result.putExtra("cylerel.activity.alerts.ConditionBind", "a");
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }

    /** Whether a condition of the kind names a contract. */
    private static boolean hasContract(ConditionType kind) {
        return kind != ConditionType.CONDITION_TIME && kind != ConditionType.CONDITION_MARGIN;
    }
}
