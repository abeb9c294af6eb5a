/*
 * Static helpers for phone-based authentication: checking a TWS challenge against a SHA-1
 * verifier, accepting callback URLs by a fixed list of scheme prefixes, tracking a SHA-1 hash of
 * the device UUID in Preferences, and saving, reading and wiping the encrypted key store. Each
 * method receives its Preferences, FileUtils and IPlatformAccessor as arguments, so the only
 * class-level state is the scheme list. The store name "encryptedTestStorage" and the keys
 * "HASHED_1_UUID" and "encryptionMethod" are shared by several methods here, so they must change
 * together.
 */
package AlvoVik;

import org.json.JSONObject;

public abstract class PhoneAuthUtils {
    /**
     * Schemes accepted by phoneAuthVerifyTWSCallback; each is matched case-insensitively against
     * the start of the callback only, so nothing after the prefix is checked.
     */
    public static String[] TWS_CALLBACK_WHITELIST = {"ibtws://", "httws://", "ipadtws://", "atprotws://", "lynxtrader://", "tttws://"};
    public PhoneAuthUtils() {
    }

    /**
     * Rebuilds the expected verifier from the two challenges and compares it to the supplied one;
     * a null verifier fails before any hashing is done.
     */
    public static boolean phoneAuthVerifyTWSChallenge(boolean logsOn, String signChallenge, String challenge, String verifier, IPlatformAccessor platformAccessor) {
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 1, "phoneAuthVerifyTWSChallenge() called");
        }
        if (verifier == null) {
            if (logsOn) {
                platformAccessor.onLog("IBKey PhoneAuthUtils", 2, " null verifier");
            }
            return false;
        }
        // Keeps only the digit characters of signChallenge before hex-decoding it, so "12-34 56"
        // becomes "123456"; any letter, including a to f, is dropped.
        StringBuilder sbHex = new StringBuilder();
        for (char c : signChallenge.toCharArray()) {
            if (Character.isDigit(c)) {
                sbHex.append(c);
            }
        }
        byte[] storedChallengeBytes = CipherUtilitiesWeb.OCRAhexToBytes(sbHex.toString());
        byte[] challengeBytes = CipherUtilitiesWeb.OCRAhexToBytes(challenge);
        // The stored challenge bytes are digested first and the received challenge second;
        // swapping them would change the digest and the comparison would fail.
        byte[][] twsWebAuthVerifBytes = {storedChallengeBytes, challengeBytes};
        // Upper-casing only affects the logged text, since the final equalsIgnoreCase compares
        // without regard to case.
        String hashed = ProtocolUtilWeb.messageDigestFromBytes("SHA-1", twsWebAuthVerifBytes).toUpperCase();
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "  hashed: " + hashed);
        }
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "verifier: " + verifier);
        }
        return verifier.equalsIgnoreCase(hashed);
    }

    public static boolean phoneAuthVerifyTWSCallback(boolean logsOn, String callback, IPlatformAccessor platformAccessor) {
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 1, "phoneAuthVerifyTWSCallback() called");
        }
        for (int i = 0; i < TWS_CALLBACK_WHITELIST.length; i++) {
            String scheme = TWS_CALLBACK_WHITELIST[i];
            if (callback.regionMatches(true, 0, scheme, 0, scheme.length())) {
                return true;
            }
        }
        return false;
    }
    /**
     *  Detects whether the hashed Device UUID differs from the one stored in preferences.
     * @param logsOn boolean of the current logging state
     * @param deviceUUID the current Device UUID
     * @param preferences the global Preferences persistent store
     * @param platformAccessor the IPlatformAccessor platform
     * @return true if different from stored, false if same as stored or if none is stored
     */
    public static boolean phoneAuthHasUUIDChanged(boolean logsOn, String deviceUUID, Preferences preferences, IPlatformAccessor platformAccessor) {
        // A missing stored hash counts as unchanged, and its warning is logged even when logsOn is
        // false.
        String storedHashedUUID = preferences.fetchStringValue("HASHED_1_UUID"); // retrieve from preferences
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "saved hashed UUID: " + storedHashedUUID);
        }
        if (storedHashedUUID == null) { // if null has never been saved (preferences has just been reset) then should not be different
            platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "Warning: No hashed UUID saved in preferences");
            return false;
        }
        String newHashedUUID = IBKeyUtils.getHashedUUID("SHA-1", deviceUUID);
        // Both hashes come from IBKeyUtils.getHashedUUID with "SHA-1", the same algorithm
        // phoneAuthSaveHUUID uses; if the two differed, every check would report a change.
        boolean changed = !storedHashedUUID.equals(newHashedUUID);
        if (changed) preferences.removeValue("encryptionMethod"); // when changed, we want to check the account again
        return changed;
    }

    /**
     * Overwrites the stored hash with the hash of the given UUID, which phoneAuthHasUUIDChanged
     * later compares against.
     */
    public static void phoneAuthSaveHUUID(boolean logsOn, String deviceUUID, Preferences preferences, IPlatformAccessor platformAccessor) {
        String newHashedUUID = IBKeyUtils.getHashedUUID("SHA-1", deviceUUID);
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 1, "phoneAuthSaveHUUID() called");
        }
        preferences.storeStringValue("HASHED_1_UUID", newHashedUUID); // save in preferences
    }
    /**
     * Writes the keys to "encryptedTestStorage" through IBKeyUtils.storeData using serialNo,
     * ocraKey and counter from cloudInfo. Any exception, including a missing or mistyped cloudInfo
     * field, gives false and is logged whatever logsOn is.
     */
    public static boolean phoneAuthSaveKeys(boolean logsOn, String serialNo, String ocraKey, JSONObject cloudInfo, FileUtils fileUtils, Preferences preferences, IPlatformAccessor platformAccessor) {
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "phoneAuthSaveKeys() called");
        }
        try {
            // The counter from cloudInfo is incremented before storing, so a counter of 4 is saved
            // as 5.
            IBKeyUtils.storeData(logsOn, serialNo, ocraKey, "encryptedTestStorage", cloudInfo.getString("serialNo"), cloudInfo.getString("ocraKey"), cloudInfo.getInt("counter")+1, fileUtils, preferences, platformAccessor);
        } catch (Exception e) {
            platformAccessor.onLogError("IBKey PhoneAuthUtils", "Failed to store data", e);
            return false;
        }
        return true;
    }

    /**
     * Reads the same store name that phoneAuthSaveKeys writes and returns null on any exception;
     * unlike the save path, the error is logged only when logsOn is true.
     */
    public static JSONObject phoneAuthReadKeys(boolean logsOn, String serialNo, String ocraKey, FileUtils fileUtils, Preferences preferences, IPlatformAccessor platformAccessor) {
        if (logsOn) {
            platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "phoneAuthReadKeys() called");
        }
        try {
            return IBKeyUtils.readStoredData(logsOn, serialNo, ocraKey, "encryptedTestStorage", fileUtils, preferences, platformAccessor);
        } catch (Exception e) {
            if (logsOn) {
                platformAccessor.onLogError("IBKey PhoneAuthUtils", "Failed to read data", e);
            }

            return null;
        }
    }

    /**
     * Removes the preferences and the encrypted key file the other methods rely on, logging each
     * tracked removal that returns false.
     */
    public static boolean phoneAuthResetStorage(boolean logsOn, Preferences preferences, FileUtils fileUtils, IPlatformAccessor platformAccessor) {
        platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "phoneAuthResetStorage() called");
        boolean backupUrlPrefRemoved = preferences.removeValue("PROD_BACKUP_URL");
        boolean encryptionMethodPrefRemoved = preferences.removeValue("encryptionMethod");
        boolean hasAssociatedDebitCardPrefRemoved = preferences.removeValue("HAS_ASSOCIATED_DEBIT_CARD");
        boolean lastReportedAtPrefRemoved = preferences.removeValue("LAST_REPORTED_AT");
        boolean debitCardsPrefRemoved = preferences.removeValue("DEBIT_CARDS");
        boolean dcMerchantsPrefRemoved = preferences.removeValue("DC_MERCHANTS");
        boolean bankingAvailablePrefRemoved = preferences.removeValue("BANKING_AVAILABLE");
        boolean ddAccountsPrefRemoved = preferences.removeValue("DIRECT_DEBIT_ACCOUNTS");
        boolean ddAvailablePrefRemoved = preferences.removeValue("DIRECT_DEBIT_AVAILABLE");
        boolean csAccountsPrefRemoved = preferences.removeValue("CHECK_SCAN_ACCOUNTS");
        boolean csAvailablePrefRemoved = preferences.removeValue("CHECK_SCAN_AVAILABLE");

        // These three removals are neither checked nor logged, so they never affect the result.
        preferences.removeValue("ANDROID_MISNAP_LICENSE");
        preferences.removeValue("ACTIVATE_WITH_SESSION_ID_ENABLED");
        preferences.removeValue("ACTIVATE_WITH_SESSION_ID_ENABLED_OVERRIDE");

        boolean fileDeleted = fileUtils.deleteFile("encryptedTestStorage");
        boolean appActivatedPrefRemoved = preferences.removeValue("IBK_APP_ACTIVATED");
        if(!fileDeleted)                    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "fileDeleted false");
        if(!backupUrlPrefRemoved)           platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "backupUrlPrefRemoved false");
        if(!encryptionMethodPrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "encryptionMethodPrefRemoved false");
        if(!hasAssociatedDebitCardPrefRemoved) platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "hasAssociatedDebitCardPrefRemoved false");
        if(!lastReportedAtPrefRemoved) platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "lastReportedAtPrefRemoved false");
        if(!debitCardsPrefRemoved)          platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "debitCardsPrefRemoved false");
        if(!appActivatedPrefRemoved)        platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "appActivatedPrefRemoved false");

        if(!dcMerchantsPrefRemoved)         platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "dcMerchantsPrefRemoved false");
        if(!bankingAvailablePrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "bankingAvailablePefRemoved false");
        if(!ddAccountsPrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "ddAccountsPrefRemoved false");
        if(!ddAvailablePrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "ddAvailablePrefRemoved false");
        if(!csAccountsPrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "csAccountsPrefRemoved false");
        if(!csAvailablePrefRemoved)    platformAccessor.onLog("IBKey PhoneAuthUtils", 3, "csAvailablePrefRemoved false");
        // Only the file deletion and the PROD_BACKUP_URL, encryptionMethod and IBK_APP_ACTIVATED
        // removals decide the result; a false from removing DEBIT_CARDS, for example, is logged
        // but still allows true.
        boolean result = fileDeleted && backupUrlPrefRemoved && encryptionMethodPrefRemoved;
        result = result && appActivatedPrefRemoved;

        return result;
    }

    /**
     * Removes only LAST_REPORTED_AT and leaves keys and other preferences in place;
     * phoneAuthResetStorage removes this key as well.
     */
    public static void phoneAuthResetReportTime(Preferences preferences, IPlatformAccessor platformAccessor) {
        platformAccessor.onLog("IBKey PhoneAuthUtils", 2, "phoneAuthResetReportStorage() called");
        preferences.removeValue("LAST_REPORTED_AT");
    }

}
