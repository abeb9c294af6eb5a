/*
 * Debug page for server pings: a ServerPingSubscription is created in onCreateGuarded, and the
 * Start and Stop buttons start and stop pinging through it. The public status and statsUpdated
 * methods write into text views that are looked up only in onCreateViewGuarded, so both need the
 * view to have been created first.
 */
package cylerel.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.ServerPingSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

public class DebugPingFragment  extends BaseFragment<ServerPingSubscription> {

    private TextView m_status;
    private TextView m_stats;
    private EditText m_pingInterval;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {
        getOrCreateSubscription();
    }

    @Override
    public ServerPingSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params)
    {
        return new ServerPingSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View root = inflater
                .inflate(R.layout.debug_ping_fragment, container, false);

        ((Button)root.findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read as seconds and turned into milliseconds. For example, "2.5"
                // gives 2500 ms and "0.2" gives 200, which is raised to the 1000 ms floor. Empty
                // or non-numeric text throws NumberFormatException and keeps the 2000 ms default.
                long pingInterval = 2000;
                try {
                    pingInterval = (long)(Double.parseDouble(m_pingInterval.getText().toString())*1000);
                } catch (NumberFormatException ex) {
                    // ignore
                }
                getSubscription().startPing(Math.max(pingInterval, 1000));
            }
        });

        ((Button)root.findViewById(R.id.stop)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubscription().stopPing();
            }
        });

        m_status = root.findViewById(R.id.status);
        m_stats = root.findViewById(R.id.stats_data);
        m_pingInterval = root.findViewById(R.id.ping_interval_text);

        return root;
    }

    public void status(String s) {
        m_status.setText(s);
    }

    public void statsUpdated(ServerPingSubscription.PingStats stats) {
        m_stats.setText(formatStats(stats));
    }

    private String formatStats(ServerPingSubscription.PingStats dt) {
        // Example layout: a blank line follows the message count, because its "\n" is followed by
        // the leading "\n" of the next item. Each later item sits on its own line.
        return "Msg processed: " + dt.msgReceived() + "\n" +
                "\nAverage time: " + dt.avgProcessingTime() + " ms" +
                "\nFastest time: " + dt.minTimeMsg() + " ms" +
                "\nSlowest time: " + dt.maxTimeMsg() + " ms " +
                "\nLast time: " + dt.lastTime() + " ms \n";
    }

    @Override
    public String toString()
    {
        // Used as this page's tab title in DebugActivity.
        return "Ping";
    }
}
