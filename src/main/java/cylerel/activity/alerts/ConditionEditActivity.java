package cylerel.activity.alerts;

import alerts.AlertInfo;
import alerts.ConditionType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.alerts.ConditionInfoParcelableWrapper;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen to create one price condition of an alert: the contract's symbol, the operator
 * (">=" or "<=") and the price. OK hands it back under "cylerel.activity.alerts.Condition".
 */
public class ConditionEditActivity extends BaseActivity<BaseSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.condition_edit);
        final EditText symbol = findViewById(R.id.condition_symbol);
        final EditText operator = findViewById(R.id.condition_operator);
        final EditText value = findViewById(R.id.condition_value);
        final String contract = getIntent().getStringExtra("cylerel.activity.alerts.ContractName");
        if (contract != null) {
            symbol.setText(contract);
        }
        findViewById(R.id.condition_ok).setOnClickListener(v -> {
            final AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
            condition.type(ConditionType.CONDITION_PRICE.key());
            condition.conidEx(symbol.getText().toString().trim() + "@SMART");
            condition.operator(operator.getText().toString().trim());
            condition.value(value.getText().toString().trim());
            final Intent result = new Intent();
            result.putExtra("cylerel.activity.alerts.Condition", new ConditionInfoParcelableWrapper(condition));
            result.putExtra("cylerel.activity.alerts.ConditionBind", "a");
            setResult(Activity.RESULT_OK, result);
            finish();
        });
    }
}
