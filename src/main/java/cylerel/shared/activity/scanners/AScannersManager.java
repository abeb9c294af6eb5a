package cylerel.shared.activity.scanners;

import com.connection.util.BaseUtils;

import control.Control;

/**
 * Base of the managers of the user's market scanners.
 */
public abstract class AScannersManager {

    /**
     * Scanners saved in the cloud need stock scanners to be allowed and a cloud storage (CCP)
     * session given at login.
     */
    public static boolean allowCloudScanners() {
        final Control control = Control.instance();
        return control.allowedFeatures().allowStockScanners() && BaseUtils.isNotNull(control.ccpSessionId());
    }
}
