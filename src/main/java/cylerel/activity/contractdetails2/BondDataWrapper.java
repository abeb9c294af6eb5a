/*
 * Builds label/value or label/icon rows for a list of BondDataField into one or two column
 * containers and keeps one adapter per row for refreshing from a Record. The constructor finds
 * column1 and the optional column2, empties them, then places the first half of the list (rounded
 * up) in the first column and the rest in the last. Every row starts GONE; updateFromRecord lets
 * each adapter show its row only when it has content, a non-null display string for values or a
 * value parsing as true for icons. isAnyValueTrue asks whether any row's raw value parses as true.
 */
package cylerel.activity.contractdetails2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.activity.contractdetails.BondDataField;
import cylerel.app.R;
import cylerel.shared.activity.contractdetails.StringSubAdapter;
import cylerel.shared.ui.component.PrivacyDisplayMode;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * BondDataField UI wrapper.
 *
 * There can be a set of pairs of "labeled value", or "labeled icon (if value represents boolean)"
 */
public class BondDataWrapper {
    public enum DataType {
        VALUE_TYPE,
        BOOLEAN_TYPE
    }

    public final List<ViewGroup> m_columns = new ArrayList<>();
    public final ArrayList<ISubAdapter> m_fields = new ArrayList<>();

    public BondDataWrapper(Activity activity, View parent, List<BondDataField> list, DataType type) {
        m_columns.add((ViewGroup) parent.findViewById(R.id.bond_data_column1));

        ViewGroup columns = (ViewGroup) parent.findViewById(R.id.bond_data_column2);
        if (columns != null) {
            m_columns.add(columns);
        }

        // cleanup parents
        for (ViewGroup column : m_columns) {
            // Emptying the columns lets a new wrapper be built over the same parent, replacing
            // earlier rows instead of adding duplicates.
            column.removeAllViews();
        }

        // split and add data pairs
        for (int i = 0; i < list.size(); i++) {
            // Double division puts the extra row of an odd count in the first column: with 5
            // fields and 2 columns the bound is 2.5, so indexes 0, 1, 2 go left and 3, 4 go right;
            // with one column the bound equals the size and every row goes to column 0.
            if (i < list.size()/(double)m_columns.size()) {
                ViewGroup column = m_columns.get(0);
                addPair(list.get(i), activity, column, type);
            } else {
                ViewGroup column = m_columns.get(m_columns.size() - 1);
                addPair(list.get(i), activity, column, type);
            }
        }
    }

    private void addPair(BondDataField field, Activity activity, ViewGroup parent, DataType type) {
        // The row layout is chosen by type and inflated with attachToRoot false so it can be added
        // explicitly on the next line.
        View view = activity.getLayoutInflater().inflate(type == DataType.VALUE_TYPE ? R.layout.bond_data_name_value : R.layout.contract_details_pic_value, parent, false);
        parent.addView(view);

        ISubAdapter adapter;
        if (type == DataType.VALUE_TYPE) {
            adapter = new SubAdapter(view, field);
        } else {
            adapter = new IconSubAdapter(view, field);
        }
        m_fields.add(adapter);
    }

    public void updateFromRecord(Record rec) {
        for (ISubAdapter adapter : m_fields) {
            adapter.updateFromRecord(rec);
        }
    }

    public boolean isAnyValueTrue(Record rec) {
        for (ISubAdapter adapter : m_fields) {
            String value = adapter.valueByRecord(rec);
            // Boolean.parseBoolean is true only for "true" ignoring case; null or any other text
            // counts as false.
            boolean trueValue = Boolean.parseBoolean(value);
            if (trueValue) {
                return true;
            }
        }
        return false;
    }

    public interface ISubAdapter {
        void updateFromRecord(Record rec);
        String valueByRecord(Record rec);
    }

    public static class SubAdapter extends StringSubAdapter implements ISubAdapter {
        public final View m_parent;
        public final BondDataField m_field;

        public SubAdapter(View parent, BondDataField field) {
            super(parent, R.id.value, PrivacyDisplayMode.NORMAL /* no sensitive data */);
            m_parent = parent;
            m_field = field;

            TextView label = BaseUIUtil.findTextView(parent(), R.id.label);
            int strId = field.labelResourceId();
            // A label id that is zero or negative leaves the label empty instead of being passed
            // to setText.
            if (strId > 0) {
                label.setText(strId);
            } else {
                label.setText("");
            }

            // Hidden until updateFromRecord finds a value for this field.
            parent.setVisibility(View.GONE);
        }

        @Override
        public void updateFromRecord(Record rec) {
            String token = m_field.displayString(rec);
            setText(token);
            // The row appears only when BaseUtils.isNull does not flag the displayed string.
            BaseUIUtil.visibleOrGone(m_parent, !BaseUtils.isNull(token));
        }

        public String valueByRecord(Record rec) {
            return m_field.value(rec);
        }
    }

    public static class IconSubAdapter implements ISubAdapter {
        public final View m_parent;
        public final BondDataField m_field;

        public IconSubAdapter(View parent, BondDataField field) {
            m_parent = parent;
            m_field = field;

            TextView label = BaseUIUtil.findTextView(parent, R.id.label);
            int strId = field.labelResourceId();
            if (strId > 0) {
                label.setText(strId);
            } else {
                label.setText("");
            }

            // set image
            ImageView icon = (ImageView) parent.findViewById(R.id.icon);
            int resId = field.imgResourceId();
            if (resId > 0) {
                // With no positive image id the icon keeps whatever the layout defines.
                icon.setImageResource(resId);
            }

            parent.setVisibility(View.GONE);
        }

        public void updateFromRecord(Record rec) {
            String value = valueByRecord(rec);
            boolean isTrue = Boolean.parseBoolean(value);
            BaseUIUtil.visibleOrGone(m_parent, isTrue);
        }

        public String valueByRecord(Record rec) {
            // A record without bond data yields null, which parses as false, so the icon row stays
            // hidden.
            return (rec.bondData() != null) ? m_field.value(rec): null;
        }
    }
}
