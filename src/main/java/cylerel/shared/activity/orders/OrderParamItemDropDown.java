package cylerel.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/**
 * A parameter row whose value is picked from a list: the editor shows the value, and a tap on the
 * drop-down opens the list; the pick becomes the value and goes to the row's callback. A value
 * the list lacks (from a saved order, say) stays as the row's invalid value.
 */
public abstract class OrderParamItemDropDown<T> extends AOrderParamItem<T> {
    private final IActivityAndContentViewProvider m_provider;
    private final TextView m_editor;
    private final TextView m_label;
    private final View m_dropDown;
    private Dialog m_dialog;

    public OrderParamItemDropDown(IActivityAndContentViewProvider provider, List list, View container, int editorId,
                                  int labelId, int dropDownResId, OrderChangeCallback callback) {
        super(new OrderParamUiResParams().provider(provider).activity(provider.getActivity()).container(container)
                .data(list).editorId(editorId).labelId(labelId).dropDownResId(dropDownResId).callback(callback));
        m_provider = provider;
        m_editor = container.findViewById(editorId);
        m_label = container.findViewById(labelId);
        m_dropDown = container.findViewById(dropDownResId);
        final View opener = m_dropDown != null ? m_dropDown : m_editor;
        if (opener != null) {
            opener.setOnClickListener(v -> showDropDown());
        }
    }

    /** The value a text that is not in the list stands for. */
    public abstract T createInvalid(String s);

    public IActivityAndContentViewProvider acvProvider() {
        return m_provider;
    }

    @Override
    public String getString(T value) {
        return value == null ? null : value.toString();
    }

    @Override
    public T getObject(String value) {
        for (Object item : data()) {
            if (value != null && value.equals(getString((T) item))) {
                return (T) item;
            }
        }
        return createInvalid(value);
    }

    @Override
    public void setEditorValue(T value) {
        if (m_editor != null) {
            m_editor.setText(value == null ? "" : getString(value));
        }
    }

    @Override
    public void processLabel() {
        final boolean editable = isEnabled() && !isLabel();
        if (m_editor != null) {
            m_editor.setEnabled(editable);
        }
        if (m_dropDown != null) {
            BaseUIUtil.visibleOrGone(m_dropDown, editable);
        }
    }

    /** Whether the value is one the list offers. */
    public boolean isValidValue(T value) {
        return value != null && data().contains(value);
    }

    /** The message shown when the value can't be sent (the row's label), or null. */
    public String errorIfInvalid() {
        return isValidValue(getValue()) ? null : labelText();
    }

    private String labelText() {
        return m_label != null ? m_label.getText().toString() : "";
    }

    /** Opens the list of values; the pick becomes the value. */
    public void showDropDown() {
        final Activity activity = activity();
        if (activity == null || !isEnabled() || isLabel() || (m_dialog != null && m_dialog.isShowing())) {
            return;
        }
        final List items = data();
        final CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getString((T) items.get(i));
        }
        m_dialog = BaseUIUtil.createDialogBuilder(activity)
                .setTitle(labelText())
                .setItems(texts, (dialog, which) -> onSelected((T) items.get(which)))
                .create();
        m_dialog.show();
    }

    /** The user picked a value. */
    public void onSelected(T value) {
        final T old = getValue();
        setValue(value);
        if (callback() != null) {
            callback().onValueChanged(old, value);
        }
    }

    public void dismissDialog() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }
}
