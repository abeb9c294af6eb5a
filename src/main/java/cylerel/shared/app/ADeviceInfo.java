package cylerel.shared.app;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.connection.util.BaseUtils;

import java.util.Locale;

import utils.BaseDeviceInfo;

/**
 * Device facts of the Android app: build kind and the country the device is in.
 */
public class ADeviceInfo extends BaseDeviceInfo {

    private static final ADeviceInfo s_instance = new ADeviceInfo();

    private ADeviceInfo() {
    }

    public static boolean isDailyOrDev() {
        return s_instance.isDailyOrDevBuild();
    }

    /**
     * The country of the SIM card's provider (ISO code such as "au"), or null without a SIM.
     */
    public static String getSimCountryCode() {
        final TelephonyManager tm = s_instance.telephonyManager();
        final String code = tm != null ? tm.getSimCountryIso() : null;
        return BaseUtils.isNotNull(code) ? code : null;
    }

    /**
     * The country of the mobile network the device is on, else the country of the device's
     * language setting; upper case ISO code such as "US".
     */
    public static String getCountryCode() {
        final TelephonyManager tm = s_instance.telephonyManager();
        final String networkCountry = tm != null ? tm.getNetworkCountryIso() : null;
        final String code = BaseUtils.isNotNull(networkCountry) ? networkCountry : Locale.getDefault().getCountry();
        return code.toUpperCase(Locale.US);
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
