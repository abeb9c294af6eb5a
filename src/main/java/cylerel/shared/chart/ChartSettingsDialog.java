package cylerel.shared.chart;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The settings of a chart: the time periods it can show, the current one checked. Picking one
 * shows it and closes the dialog.
 */
public class ChartSettingsDialog extends Dialog {
    private final ListView m_list;
    private final List<String> m_periods;
    private final Supplier<String> m_current;

    public ChartSettingsDialog(Context context, List<String> periods, Supplier<String> current, Consumer<String> onSelected) {
        super(context);
        m_periods = periods;
        m_current = current;
        m_list = new ListView(context);
        m_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, periods));
        m_list.setOnItemClickListener((parent, view, position, id) -> {
            onSelected.accept(m_periods.get(position));
            dismiss();
        });
        setContentView(m_list);
        updateSelection();
    }

    /** Checks the period the chart shows now. */
    public void updateSelection() {
        int index = m_periods.indexOf(m_current.get());
        if (index >= 0) {
            m_list.setItemChecked(index, true);
        }
    }
}
