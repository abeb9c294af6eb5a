package cylerel.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.shared.app.CounterMgr;

/**
 * Debug page for the usage counters (CounterMgr), a tab of the debug screen: each counter's name,
 * value and whether it was processed, as stored for the user when the tab shows.
 */
public class CountersTestFragment extends BlankDebugFragment {
    private TextView m_counters;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_counters = new TextView(inflater.getContext());
        return m_counters;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        final StringBuilder text = new StringBuilder();
        for (CounterMgr.CounterType type : CounterMgr.CounterType.values()) {
            text.append(text.length() > 0 ? "\n" : "").append(type.getCounterName()).append(": ").append(CounterMgr.count(type))
                    .append(CounterMgr.processed(type) ? " (processed)" : "");
        }
        m_counters.setText(text);
    }

    @Override
    public String toString() {
        return "Counters";
    }
}
