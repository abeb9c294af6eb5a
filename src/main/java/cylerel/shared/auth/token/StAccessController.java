/*
 * Keeps the current soft session token 'K' in persistent ST storage, encrypted through the
 * keystore with a limited lifetime, and loads it back later. saveStKey turns the in-memory token
 * into PC-ready bytes, encrypts them by token type, stamps an expiry and stores the result. It
 * also caches the PC-ready copy. loadInitialTokenData reads the stored entry and drops it if
 * expired. It reuses the cache when the cache matches, and otherwise decrypts the entry into
 * PC-ready form and caches it. Nothing is loaded while auto-reconnect is off in the config.
 */
package cylerel.shared.auth.token;

import amc.connection.LoginParameters;

import com.connection.auth2.AuthTokenUtilities;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.LoadedTokenData;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionToken;
import com.connection.auth2.XYZSessionTokenEncryptionData;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.util.BigInteger;

import control.AllowedFeatures;
import control.Control;

import cylerel.shared.app.BaseClient;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IPersistentStorage;
import cylerel.shared.persistent.TokenStorage;

import login.UserCredentials;

import utils.NamedLogger;

/** The controller storing the current soft 'K' as an encrypted ST token with a limited lifetime
 * and loading it back from the storage. */
public class StAccessController extends BaseTokenAccessController {
    /**
     * The lifetime is 10 minutes when zenith auth is required and 45 otherwise; the static block
     * turns it into milliseconds.
     */
    public static int s_stTokenLifeTime; // minutes
    public  static long s_stTokenExpiryPeriod;

    public static String LOG_PREFIX = "ST: ";

    static {
        s_stTokenLifeTime = AllowedFeatures.zenithAuthRequired() ? 10 : 45;
        // The cast to long happens before multiplying, so 45 minutes gives 45*60000 = 2,700,000
        // ms.
        s_stTokenExpiryPeriod = (long)s_stTokenLifeTime * 60000L;
    }

    public final NamedLogger m_log = new NamedLogger(logPrefix());

    public StAccessController() { }

    @Override
    public String logPrefix() { return LOG_PREFIX;}

    /**
     * Returns null when no persistent storage is available; callers must check before use.
     */
    public final TokenStorage stStorage() { IPersistentStorage ps = storage(); return ps != null ? ps.stStorage() : null;}

    @Override public void clearTokenData() {
        TokenStorage st = stStorage();

        if (st != null) {
            st.clearTokenData();
            log().log("StAccessController.clearTokenData", true);
        }
        // The in-memory cache is cleared even when no storage exists.
        cleartCacheTokenData();
    }

    public boolean hasValidToken() {
        LoadedTokenData td = getValidatedToken(false);
        return td != null;
    }

    /**
     * Returns the stored entry only when auto-reconnect is on, storage holds data, and the stored
     * timestamp, the expiry moment written by saveStKey, is still in the future. When clearExpired
     * is true, an expired entry is also deleted. hasValidToken passes false, so a mere check never
     * deletes anything.
     */
    public final LoadedTokenData getValidatedToken(boolean clearExpired) {
        if (!Config.INSTANCE.autoReconnect()) {
            return null;
        }
        LoadedTokenData toReturn = null;
        TokenStorage st = stStorage();

        if (st != null) {
            if (st.hasTokenData()) {
                LoadedTokenData tokenData = st.tokenData();
                boolean isExpired = tokenData.timestamp() < System.currentTimeMillis();

                if (isExpired && clearExpired) {
                    st.clearTokenData();
                }

                if (!isExpired) {
                    toReturn = tokenData;
                }
            }
        }

        return toReturn;
    }

    @Override
    public LoadedTokenData loadInitialTokenData(LoadedTokenDataList.ReadTokensMode mode) {
        final LoadedTokenData res = getValidatedToken(true);
        if (res == null) {
            return null;
        }

        // The cache is consulted only after the stored entry has been validated, so an expired or
        // cleared entry is never served from memory.
        final LoadedTokenData cachedRes = validateAndGetCacheTokenData(mode, res);
        if (cachedRes != null) {
            return cachedRes;
        }

        // decrypt
        XYZSessionTokenEncryptionData encToken = null;

        try {
            // The stored bytes are decrypted under the keystore alias for the entry's token type;
            // any failure leaves encToken null, and null is returned.
            encToken = keyStore().decryptData(res.getEncryptedData(), res.tokenType());
        } catch (Throwable e) {
            m_log.err("loadInitialTokenData failed to decrypt" + res, e);
        }

        if (encToken == null) {
            return null;
        }

        final TokenByteData pcReadyData = new TokenByteData(encToken.data(), TokenByteData.ENCRYPTION.PC_READY);

        // Keeps all metadata of the stored entry, including the region, but swaps the
        // storage-encrypted bytes for PC-ready ones.
        final LoadedTokenData dataToReturn = new LoadedTokenData(res.user(), pcReadyData, res.tokenType(), res.timestamp(), res.flags(), res.shortTokenHash(), res.region());

        if (m_log.extLogEnabled()) {
            m_log.log(String.format("loadInitialTokenData \"%s\" was retrieved from persistence ", dataToReturn));
        }

        // The cache pairs the decrypted entry with the stored one, so later loads can reuse it
        // without decrypting again.
        setCacheTokenData(dataToReturn, res);
        return dataToReturn;
    }

    @Override
    public void onPaidLoggedIn(MobileAuthParams ctx) {
    }

    @Override
    public String tokenSuffix() {
        return "";
    }

    /** If logged in as a paid user then stores the actual 'K' into the storage, otherwise clears the stored token data.
     * see saveStKey() */
    public void tryToSaveStKey() {
        Control control = Control.instance();
        // When nobody is logged in, stored ST data is left untouched.
        if (control.isLoggedIn()) {
            if (BaseClient.instance().isPaidUser()) {
                saveStKey();
            } else {
                clearTokenData();
            }
        }
    }

    public static boolean isSoft(XYZSessionToken k) {
        // With zenith auth required, only zenith tokens count as soft; otherwise only types that
        // report isSoft count.
        boolean zenithRequired = AllowedFeatures.zenithAuthRequired();
        XYZSessionTokenType tokenType = k.tokenType();

        return  zenithRequired ?
                tokenType.isZenith() // zenith support
                : tokenType.isSoft(); // 'manual' soft only
    }

    /** The method store the current ST if it is available. */
    public final void saveStKey() {
        final XYZSessionToken k = AuthenticationHandler.k();
        if (k == null) {
            m_log.err("saveStKey failed due 'K' isn't available.");
            return;
        }

        // A non-soft 'K' is not saved and also wipes any previously stored ST data, so an older
        // token cannot be loaded later.
        if (!isSoft(k)) {
            m_log.log(String.format("saveStKey failed due current 'K' is %s", k.tokenType()), true);
            clearTokenData();
            return;
        }

        final BaseClient bc = BaseClient.instance();

        byte[] pcReadyForStore = null;
        String shortHash = "";
        XYZSessionTokenType type = k.tokenType();

        try {
            BigInteger kVal = k.token();
            // An exception here leaves pcReadyForStore null, so encryption is skipped and the
            // stored data is cleared below.
            pcReadyForStore = produceTokenToStore(kVal, AuthenticationHandler.pc(), m_log);
            shortHash = AuthTokenUtilities.computeShortTokenHash(kVal);
        } catch (Throwable e) {
            m_log.err(String.format("saveStKey failed due broken store-token producing %s", k.logToken()), e);
        }

        // Encryption uses the keystore alias of the token's own type; for TST types that alias
        // differs from the one used for ordinary soft tokens.
        XYZSessionTokenEncryptionData encryptedToken = pcReadyForStore != null ? keyStore().encryptData(pcReadyForStore, type) : null;

        if (encryptedToken == null) {
            clearTokenData();
            m_log.err("saveStKey failed to save \"K\"=" + k.logToken());
            return;
        }

        final TokenByteData td = new TokenByteData(encryptedToken.data(), TokenByteData.ENCRYPTION.STORAGE);
        // The timestamp field holds the expiry moment: a token saved at time T with a 45 minute
        // life stores T + 2,700,000, which getValidatedToken compares against the current time.
        long timestampToStore = System.currentTimeMillis() + s_stTokenExpiryPeriod;
        long flags = k.flags();
        // toggle the 0x10 flag bit for 'K' tokens
        if (XYZSessionToken.isKtoken(flags)){
            flags = flags ^ 0x10L;
        }
        // IMPORTANT: we should specify exact 'paid' user name.
        final LoadedTokenData loadedTD;
        // Only zenith tokens carry a region, taken from the ST data of the current login
        // credentials; a null at any step leaves the region null.
        if (type.isZenith()) {
            LoginParameters actualLoginParams = bc.loginParameters();
            final UserCredentials userCred =  actualLoginParams != null ? actualLoginParams.userCredentials() : null;
            LoadedTokenData stData = userCred != null ? userCred.tokenData().st() : null;
            loadedTD = new LoadedTokenData(bc.paidUsername(), td, type, timestampToStore, flags, shortHash, stData != null ? stData.region() : null);
        } else {
            loadedTD = new LoadedTokenData(bc.paidUsername(), td, type, timestampToStore, flags, shortHash);
        }

        try {
            TokenStorage stStorage = stStorage();
            // A null storage throws here and is caught below, so nothing is saved and the cache is
            // not updated.
            stStorage.tokenData(loadedTD);

            if (m_log.extLogEnabled()) {
                m_log.log(String.format("saveStKey \"%s\" was saved into persistence item \"%s\"", k.logToken(), loadedTD));
            }
            // update mem cache also
            TokenByteData cacheTD = new TokenByteData(pcReadyForStore, TokenByteData.ENCRYPTION.PC_READY);
            // The cache entry holds the PC-ready bytes rather than the storage-encrypted ones,
            // paired with the stored entry; unlike the stored entry, it carries no region.
            setCacheTokenData(new LoadedTokenData(bc.paidUsername(), cacheTD, type, timestampToStore, flags, shortHash), loadedTD);
        } catch (Throwable e) {
            m_log.err("saveStKey failed to save \"K\"=" + k.logToken(), e);
        }
    }
}
