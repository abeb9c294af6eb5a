/*
 * Provides application-level access to the platform, the Application instance, a
 * startup-correctness flag and the push connection handler. It can also start push for a scheduled
 * job when needed. It registers broadcast receivers with a flag that says whether the receiver is
 * exported outside the app.
 */
package cylerel.shared.interfaces;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.ibpush.service.IPushScheduledJob;
import com.ibpush.service.PushConnectionHandler;

import cylerel.shared.app.BaseTwsPlatform;

public interface ITwsApp {

    BaseTwsPlatform twsPlatform();

    boolean correctStartUp();

    Application instance();

    PushConnectionHandler pushHandler();

    void startPushIfNeeded(IPushScheduledJob scheduledJob);

    void registerReceiverApiIndependently(BroadcastReceiver receiver, IntentFilter intentFilter, boolean exportOutside);
}
