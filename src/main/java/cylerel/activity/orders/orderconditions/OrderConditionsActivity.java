/*
 * Parses the incoming conditions JSON once into a mutable tree (message, its orderConditions
 * object, and that object's conditionList array), and keeps references to all three for the Add
 * handler. The rules' available conditions fill two index-aligned lists: types holds the keys, and
 * headers holds what the type spinner shows. The spinner position picks the key in both the hint
 * listener and the Add handler. The existing conditions are shown as numbered text built by
 * describe and header. Add turns the typed value into the param field that field and value choose,
 * appends it to the same array, copies both checkboxes into orderConditions and returns the whole
 * message.
 */
package cylerel.activity.orders.orderconditions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.util.ActivityRequestCodes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonUtilsKt;

/**
 * The screen that edits the conditions of an order (submit-if or cancel-if). It is started for a
 * result with the order's conditions and rules in its params. It lists the order's conditions and
 * adds one: its type (of the rules' available conditions), contract, operator and value, joined to
 * those before it by "and" or "or"; whether the conditions submit or cancel the order and whether
 * they are checked outside regular trading hours hold for them all. Add condition hands the
 * conditions back (result ActivityRequestCodes.ORDER_CONDITIONS, their JSON, wasModified).
 */
public class OrderConditionsActivity extends BaseActivity<BaseSubscription> {
    /**
     * startForResult writes the params under this key and onCreateGuarded reads them back under
     * it, so both sides must keep using the same constant.
     */
    public static final String PARAMS_EXTRA = "cylerel.activity.orders.conditions.params";
    /**
     * Indexed by the logic spinner's position, so its order must match the spinner's entries set
     * up below (AND first, then OR).
     */
    private static final String[] LOGICAL_OPERATORS = {"and", "or"};

    public static void startForResult(Context context, ActivityResultLauncher<Intent> launcher,
                                      OrderConditionsFragmentParams params, boolean transparent) {
        Intent intent = new Intent(context, OrderConditionsActivity.class);
        intent.putExtra(PARAMS_EXTRA, params);
        intent.putExtra("cylerel.activity.transparent", transparent);
        launcher.launch(intent);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.order_conditions);
        // The intent must carry params under PARAMS_EXTRA, because every step below reads them.
        final OrderConditionsFragmentParams params = getIntent().getParcelableExtra(PARAMS_EXTRA);
        final JSONObject message;
        final JSONObject orderConditions;
        final JSONArray list;
        try {
            // A null payload becomes an empty orderConditions object, so the screen starts with no
            // conditions. A payload that has no "orderConditions" object makes getJSONObject
            // throw, which is rethrown below with the payload text in the message.
            message = new JSONObject(params.getJsonConditionsPayload() != null ? params.getJsonConditionsPayload() : "{\"orderConditions\":{}}");
            orderConditions = message.getJSONObject("orderConditions");
            // A missing conditionList gives a new empty array. That array is put back into
            // orderConditions when a condition is added, so the returned message always carries
            // it.
            list = orderConditions.optJSONArray("conditionList") != null ? orderConditions.getJSONArray("conditionList") : new JSONArray();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Order conditions: " + params.getJsonConditionsPayload(), e);
        }
        // types and headers grow together, one entry per available condition. Position i of the
        // type spinner therefore shows headers[i] for key types[i].
        final List<String> types = new ArrayList<>();
        final List<String> headers = new ArrayList<>();
        // When the rules list no available conditions, both lists stay empty, the type spinner has
        // no entries, and Add returns at once.
        final AvailableConditionList available = JsonUtilsKt.parseFromJson(params.getOrderRulesPayload(), AvailableConditionList.class);
        if (available != null && available.getAvailableConditions() != null) {
            for (AvailableConditionList.AvailableCondition condition : available.getAvailableConditions()) {
                types.add(condition.getConditionKey());
                headers.add(header(condition.getConditionKey()));
            }
        }
        final StringBuilder rows = new StringBuilder();
        // Rows are numbered from 1, giving for example "1. Price 265598@NASDAQ <= 185.0" and then
        // "2. And Volume …". The trim drops the last newline, and an empty list shows no text.
        for (int i = 0; i < list.length(); i++) {
            rows.append(i + 1).append(". ").append(describe(list.optJSONObject(i))).append('\n');
        }
        ((TextView) findViewById(R.id.conditions_list)).setText(rows.toString().trim());

        final CheckBox cancel = findViewById(R.id.conditions_cancel_order);
        cancel.setChecked(orderConditions.optBoolean("isCancelOrder"));
        // A disabled checkbox still keeps the loaded value, and that value is written back on Add.
        cancel.setEnabled(params.getForCancelAlgoStatus());
        final CheckBox outsideRth = findViewById(R.id.conditions_outside_rth);
        outsideRth.setChecked(orderConditions.optBoolean("allowOutsideTradingHours"));
        outsideRth.setEnabled(params.getAllowExtHoursStatus());
        final Spinner logic = findViewById(R.id.condition_logic);
        logic.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[] {getString(R.string.AND), getString(R.string.OR)}));
        // The logic spinner is shown only when a condition already exists, because the first
        // condition is stored without a logicalOperator.
        logic.setVisibility(list.length() > 0 ? View.VISIBLE : View.GONE);
        final Spinner type = findViewById(R.id.condition_type);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, headers));
        final EditText contract = findViewById(R.id.condition_contract);
        contract.setText(params.getCurrentOrderConId());
        final EditText operator = findViewById(R.id.condition_operator);
        final EditText value = findViewById(R.id.condition_value);
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the "time" key gets the date-time hint, since value() parses that kind as
                // "yyyy-MM-dd HH:mm".
                value.setHint("time".equals(types.get(position)) ? R.string.ORDER_CONDITION_TIME_VALUE : R.string.ORDER_CONDITION_VALUE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.condition_add).setOnClickListener(v -> {
            if (types.isEmpty()) {
                return;
            }
            final String kind = types.get(type.getSelectedItemPosition());
            // An unparsable value only marks the field with an error; nothing is added and the
            // screen stays open.
            final Object parsed = value(kind, value.getText().toString().trim());
            if (parsed == null) {
                value.setError(getString(R.string.ORDER_CONDITION_VALUE));
                return;
            }
            try {
                final JSONObject param = new JSONObject().put(field(kind), parsed).put("valueOp", operator.getText().toString().trim());
                final String conidEx = contract.getText().toString().trim();
                // A blank contract field leaves conidEx out of the param. The field starts with
                // the order's current contract id.
                if (!conidEx.isEmpty()) {
                    param.put("conidEx", conidEx);
                }
                if ("price".equals(kind)) {
                    // Price conditions always get a trigger method here, the id of DEFAULT.
                    param.put("triggerMethodId", PriceTriggerMethod.DEFAULT.getId());
                }
                final JSONObject condition = new JSONObject().put("conditionType", kind).put("param", param);
                // The length is checked before the new condition is appended, so only conditions
                // after the first are joined by "and" or "or".
                if (list.length() > 0) {
                    condition.put("logicalOperator", LOGICAL_OPERATORS[logic.getSelectedItemPosition()]);
                }
                // This appends to the array already held by orderConditions, so message.toString()
                // below includes the new condition.
                list.put(condition);
                orderConditions.put("isCancelOrder", cancel.isChecked()).put("allowOutsideTradingHours", outsideRth.isChecked())
                        .put("conditionList", list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The result is the whole message, with all earlier conditions and both flags, not
            // just the new condition. Leaving the screen without Add sets no result, so checkbox
            // changes alone are not returned.
            setResult(ActivityRequestCodes.ORDER_CONDITIONS, new Intent()
                    .putExtra("cylerel.act.order.orderData.conditions.json", message.toString())
                    .putExtra("cylerel.act.order.orderData.conditions.wasModified", true));
            finish();
        });
    }

    /** The header of the condition type's cell, or its key for a type this program doesn't know. */
    private static String header(String key) {
        // A key that OrderConditionType does not know is shown as it stands, so a key "foo" gets
        // the header "foo".
        final OrderConditionType type = OrderConditionType.getByKey(key);
        return type == OrderConditionType.UNKNOWN ? key : type.conditionCellItemHeader();
    }

    /** "Price 265598@NASDAQ <= 185.0", with "And" or "Or" before a condition that joins the one before. */
    private String describe(JSONObject condition) {
        // A condition without a param object reads from an empty object, so its contract and
        // comparison print as empty strings.
        final JSONObject param = condition.optJSONObject("param") != null ? condition.optJSONObject("param") : new JSONObject();
        final String kind = condition.optString("conditionType");
        final String operator = condition.optString("logicalOperator");
        final StringBuilder line = new StringBuilder();
        // The operator is matched ignoring case. Any other operator, including a missing one that
        // optString returns as "", adds no prefix.
        if ("and".equalsIgnoreCase(operator) || "or".equalsIgnoreCase(operator)) {
            line.append(getString("and".equalsIgnoreCase(operator) ? R.string.AND : R.string.OR)).append(' ');
        }
        // The value is appended exactly as stored. A time condition therefore shows raw epoch
        // millis, and a missing value appends "null".
        line.append(header(kind)).append(' ').append(param.optString("conidEx")).append(' ')
                .append(param.optString("valueOp")).append(' ').append(param.opt(field(kind)));
        return line.toString();
    }

    /** The param's field that holds a value of the condition type. */
    private static String field(String kind) {
        // Keys whose param field has another name are mapped to it, for example "margin" to
        // "marginCushionPercent". Keys whose field has the same name pass through, and any other
        // key uses "value".
        switch (kind) {
            case "percentChange": return "changePercent";
            case "time": return "utcEpochMillis";
            case "margin": return "marginCushionPercent";
            case "feeRate": return "feeRatePercent";
            case "execution": return "tradeSymbol";
            case "price":
            case "volume":
            case "dailyPnl":
            case "shortableShares":
                return kind;
            default: return "value";
        }
    }

    /** The typed value as the condition type holds it, or null when it is not one. */
    private static Object value(String kind, String text) {
        try {
            switch (kind) {
                // A traded symbol is stored in upper case, so "abc" becomes "ABC"; empty text
                // counts as no value.
                case "execution": return text.isEmpty() ? null : text.toUpperCase(Locale.US);
                // This parses in the device's default time zone and leniently, and parse reads
                // from the start of the text and may leave trailing text unread. Text that does
                // not match makes it throw ParseException, which gives null.
                case "time": return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text).getTime();
                case "volume":
                case "shortableShares":
                    // These counts must be whole numbers, so "1.5" throws and gives null.
                    return Long.parseLong(text);
                // Price, change, P&L, margin, fee rate and any unmapped key parse as a double.
                // Empty text throws NumberFormatException, which gives null.
                default: return Double.parseDouble(text);
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}
