package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cylerel.shared.interfaces.SharedFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Receives the app's local broadcasts of the given actions while the lifecycle it observes is
 * created: from its creation to its destruction. The receiver is a Kotlin function (context,
 * intent) -> Unit.
 */
public class TwsLocalBroadcastObserver implements DefaultLifecycleObserver {
    private final List<String> m_actions;
    private final BroadcastReceiver m_receiver;

    public TwsLocalBroadcastObserver(List<String> actions, Function2<Context, Intent, Unit> receiver) {
        m_actions = new ArrayList<>(actions);
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.invoke(context, intent);
            }
        };
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        IntentFilter filter = new IntentFilter();
        for (String action : m_actions) {
            filter.addAction(action);
        }
        manager().registerReceiver(m_receiver, filter);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        manager().unregisterReceiver(m_receiver);
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * Sends a local broadcast of the given action.
     */
    public static void sendBroadcastForAction(String action) {
        manager().sendBroadcast(new Intent(action));
    }

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(SharedFactory.getTwsApp().instance());
    }
}
