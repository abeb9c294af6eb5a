/*
 * Android Application that sets up the process-wide state when the app starts. onCreate stores
 * this object as the static instance and creates one SharedFactoryImpl. It hands that factory to
 * SharedFactory and to the IB Key bridge, then starts the Client and the language handling and
 * builds the platform, in that order. The correctStartUp flag is set only after all of these
 * steps. The object also holds the push connection handler and the scheduled push job, and
 * registers broadcast receivers in a way that works on every Android API level.
 */
package cylerel.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import com.ib.factory.IKeyConfig;
import com.ib.factory.IbKeyModuleBridge;
import com.ibpush.service.IPushScheduledJob;
import com.ibpush.service.PushConnectionHandler;

import cylerel.shared.activity.login.LanguageManager;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.persistent.Config;

/**
 * The Application: creates the app factory (SharedFactoryImpl), hands it to SharedFactory and to
 * the IB Key module, and creates the platform.
 */
public class TwsApp extends Application {
    private static TwsApp s_instance;
    private static boolean s_correctStartUp;

    private final PushConnectionHandler m_pushHandler = new PushConnectionHandler();
    private IPushScheduledJob m_pushJob;

    public static TwsApp instance() {
        return s_instance;
    }

    /**
     * True once onCreate has set up the factory and the platform, so screens may show.
     */
    public static boolean correctStartUp() {
        return s_correctStartUp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first, so that code running during the rest of onCreate can
        // already reach it through instance().
        s_instance = this;
        SharedFactoryImpl factory = new SharedFactoryImpl();
        SharedFactory.factory(factory);
        // Each IKeyConfig method reads Config.INSTANCE every time it is called. Later changes to
        // Config therefore reach the IB Key module, instead of values copied once at startup.
        IbKeyModuleBridge.init(factory, new IKeyConfig() {
            @Override public boolean isPublicNetwork() {
                return Config.INSTANCE.isPublicNetwork();
            }

            @Override public boolean isIbKeyQaMode() {
                return Config.INSTANCE.ibKeyQaMode();
            }

            @Override public boolean extendedLog() {
                return Config.INSTANCE.extendedLog();
            }

            @Override public int ibKeySleep() {
                return Config.INSTANCE.ibKeySleep();
            }
        });
        Client.instance();
        LanguageManager.onTwsAppCreate(this);
        factory.initPlatformIfNeeded(BaseTwsPlatform.PlatformContext.TwsApp);
        // This runs last: if any earlier step throws, correctStartUp stays false.
        s_correctStartUp = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.onTwsAppConfigurationChanged(this);
    }

    public PushConnectionHandler pushHandler() {
        return m_pushHandler;
    }

    /**
     * Keeps the scheduled job that the push service runs for; null stops it.
     */
    public void startOrStopIbPushService(IPushScheduledJob job) {
        m_pushJob = job;
    }

    public void registerReceiverApiIndependently(BroadcastReceiver receiver, IntentFilter filter, boolean systemBroadcast) {
        // From API 33 (TIRAMISU), registerReceiver takes an export flag. A system broadcast maps
        // to RECEIVER_EXPORTED and anything else to RECEIVER_NOT_EXPORTED. Older versions use the
        // two-argument call, which has no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, systemBroadcast ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
