package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

import cylerel.shared.interfaces.SharedFactory;

/**
 * Facts about the device and the installed build: OS, hardware, version, and whether this is a
 * development build.
 */
public class BaseDeviceInfo {
    /**
     * What Android reports when the real hardware address is hidden from apps.
     */
    public static final String HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00";

    private static final BaseDeviceInfo s_instance = new BaseDeviceInfo();

    public static BaseDeviceInfo instance() {
        return s_instance;
    }

    protected Context context() {
        return SharedFactory.getTwsApp().instance();
    }

    /**
     * The app's version name, or "" when the package has none.
     */
    public String buildId() {
        try {
            Context ctx = context();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The version sent to outside services: the leading numeric part of the version name, so
     * "10.25.1-dev" gives "10.25.1".
     */
    public String buildIdForExtSrv() {
        String id = buildId();
        int end = 0;
        while (end < id.length() && (Character.isDigit(id.charAt(end)) || id.charAt(end) == '.')) {
            end++;
        }
        return id.substring(0, end);
    }

    /**
     * A build installed as debuggable is a development build.
     */
    public boolean isDevelopmentVersion() {
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Daily and development builds are both installed debuggable.
     */
    public boolean isDailyOrDevBuild() {
        return isDevelopmentVersion();
    }

    public String osVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String osAPIVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String hardwareInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The Wi-Fi hardware address when the system shows it, else HIDDEN_MAC_ADDRESS.
     */
    public String macAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            S.warning("BaseDeviceInfo.macAddress: " + e);
        }
        return HIDDEN_MAC_ADDRESS;
    }

    /** The Android id of the device (per app signing key and user); null when the system gives none. */
    public String deviceIdentifier() {
        return android.provider.Settings.Secure.getString(context().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Put in front of the device identifier in the login's stats so the server knows the platform. */
    public String appPrefix() {
        return "AND";
    }

    /** The Linux user id the app runs under. */
    public String uid() {
        return String.valueOf(android.os.Process.myUid());
    }

    /** The push services the app can receive notifications through; null while none is set up. */
    public String pushNotificationProviders() {
        return null;
    }

    /** Root access: an "su" binary in one of the usual places. */
    public VulnerabilityStats vulnerabilityStats() {
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new java.io.File(path).exists()) {
                return new VulnerabilityStats(true);
            }
        }
        return new VulnerabilityStats(false);
    }
}
