package com.ib.ibkey.model;

import java.io.File;

/**
 * Decides whether IB Key can be recovered on this device: the app is not activated any more, but
 * the file with its keys is still there.
 */
public class IbKeyRecoveryMigrateManager {
    /** The file the IB Key module keeps its keys in. */
    public static final String KEYS_FILE = "encryptedTestStorage";

    public static boolean isRecoveryPossible() {
        return isRecoveryPossible(IbKeyBaseTransactionModel.isIbKeyActivated());
    }

    public static boolean isRecoveryPossible(boolean ibKeyActivated) {
        if (ibKeyActivated) {
            return false;
        }
        File keys = IbKeyBaseTransactionModel.moduleFactory().app().getFileStreamPath(KEYS_FILE);
        return keys.exists();
    }
}
