package cylerel.activity.combo.chainsettings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.persistent.TranslatedValue;

/**
 * A row of a chain settings section: a fixed choice whose value is its id, a custom value that
 * the user types in the row's editor (a positive number), or a checkbox whose value is "true" or
 * "false". A tap picks the row through its section.
 */
public class ChainSettingsRow implements TranslatedValue {
    /** What a row holds. */
    public enum Kind { FIXED, CUSTOM, CHECKBOX }

    private final String m_id;
    private final int m_titleResId;
    private final Kind m_kind;
    private String m_value;
    private boolean m_selected;
    private View m_contentView;
    private CheckBox m_check;
    private EditText m_editor;

    public ChainSettingsRow(String id, int titleResId, Kind kind) {
        m_id = id;
        m_titleResId = titleResId;
        m_kind = kind;
        m_value = kind == Kind.FIXED ? id : null;
    }

    /** Makes the row's view; a tap on it (or a typed value, done) picks the row in the section. */
    public View init(Activity activity, ChainSettingsSection section) {
        m_contentView = LayoutInflater.from(activity).inflate(R.layout.chain_settings_row, null, false);
        m_contentView.setFocusableInTouchMode(true);
        ((TextView) m_contentView.findViewById(R.id.title)).setText(m_titleResId);
        m_check = m_contentView.findViewById(R.id.row_check);
        m_editor = m_contentView.findViewById(R.id.editor);
        m_editor.setVisibility(m_kind == Kind.CUSTOM ? View.VISIBLE : View.GONE);
        m_editor.setOnEditorActionListener((v, actionId, event) -> {
            section.onItemSelected(this, m_editor.getText().toString());
            return false;
        });
        View.OnClickListener pick = v -> section.onItemSelected(this, m_kind == Kind.CHECKBOX ? String.valueOf(!m_selected)
                : m_kind == Kind.CUSTOM ? m_editor.getText().toString() : m_id);
        m_contentView.setOnClickListener(pick);
        m_check.setOnClickListener(pick);
        updateLayout();
        return m_contentView;
    }

    public void updateLayout() {
        if (m_contentView != null) {
            m_check.setChecked(m_selected);
            if (m_kind == Kind.CUSTOM && !BaseUtils.equals(m_editor.getText().toString(), BaseUtils.notNull(m_value))) {
                m_editor.setText(BaseUtils.notNull(m_value));
            }
        }
    }

    /** Whether the value suits the row: its id, "true" or "false", or a positive number. */
    public boolean isValidValue(String value) {
        switch (m_kind) {
            case CHECKBOX:
                return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
            case CUSTOM:
                try {
                    return value != null && Double.parseDouble(value) > 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return BaseUtils.equals(m_id, value);
        }
    }

    public boolean isValid() {
        return isValidValue(m_value);
    }

    @Override
    public String value() {
        return m_value;
    }

    @Override
    public void value(String value) {
        m_value = value;
    }

    public String id() {
        return m_id;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    public boolean isCustomValue() {
        return m_kind == Kind.CUSTOM;
    }

    public boolean isCheckbox() {
        return m_kind == Kind.CHECKBOX;
    }

    /** The row's view, which takes the focus from the custom editor once a row is picked. */
    public View hiddenFocusRequester() {
        return m_contentView;
    }

    public EditText editor() {
        return m_editor;
    }

    public View contentView() {
        return m_contentView;
    }
}
