/*
 * Keeps SSO parameters for each web-app type, caching the latest response with the time it
 * arrived. Each type also has weak listener references, a lazily built request holder, and
 * back-off bookkeeping for renew attempts. `requestOrGetSsoParams` runs on the UI thread, after
 * full authentication for types that need read-write access, and registers the caller as a
 * listener. It then either reuses the cached parameters or moves the state from no-data to
 * in-progress and queues an authentication task on a one-thread scheduled executor. The holder's
 * response listener later stores the result and notifies every live listener on the UI thread. The
 * static block must fill the per-type maps, because the getters throw for a missing type.
 */
package ssoserver;

import android.content.Context;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.XYZSessionToken;
import com.connection.dumper.ThreadDumpable;
import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import cylerel.shared.activity.base.RoRwSwitchLogic;
import cylerel.shared.app.BaseClient;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ssoserver.ISsoResponseListener;
import cylerel.shared.ssoserver.SsoRequestDataHolder;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.IBaseCallBack;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import utils.BaseDeviceInfo;
import utils.NamedLogger;
import utils.PairData;
import utils.S;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

public abstract class RestWebAppSsoParamsMgr {

    public static final ILog s_logger = new NamedLogger("RestWebAppSsoParamsMgr");

    /**
     * Built lazily in `startSsoAuthInExecutor` and rebuilt there if it was shut down or
     * terminated. It is read and replaced only under the class lock.
     */
    public static ScheduledExecutorService s_executorService;


    /**
     * The two placeholders have identical contents, and the code tells them apart only by
     * reference (`==`), so they must stay separate instances. In-progress means a request was sent
     * and no reply has arrived yet. No-data means nothing is cached.
     */
    public static final PairSSOResponseToTime REQUEST_IN_PROGRESS_PLACE_HOLDER = new PairSSOResponseToTime(SsoResponseParamsHolder.NO_DATA_HOLDER, Long.MIN_VALUE);
    public static final PairSSOResponseToTime NO_DATA_PLACE_HOLDER = new PairSSOResponseToTime(SsoResponseParamsHolder.NO_DATA_HOLDER, Long.MIN_VALUE);


    /**
     * Every renew back-off call after the first widens the wait window by this amount.
     */
    public static final long RENEW_NEXT_ATTEMPT_DELAY = TimeUnit.SECONDS.toMillis(10);


    /**
     * One reference per type, created in the static block. Its value is replaced whole and the
     * entry is never removed.
     */
    public static final Map<SSOTypeForWebApps, AtomicReference<PairSSOResponseToTime>> s_mapssoParameters =
            new ConcurrentHashMap<>();
    /**
     * Weak references, so registering does not keep a listener alive. Copy-on-write lists let the
     * UI-thread notification loops iterate while listeners are added or removed.
     */
    public static final Map<SSOTypeForWebApps, List<WeakReference<ISsoParametersListener>>> s_mapssoParamsListeners =
            new ConcurrentHashMap<>();

    /**
     * Filled lazily, under the class lock, by `getOrCreateDataHolder`.
     */
    public static final Map<SSOTypeForWebApps, SsoRequestDataHolder> s_requestDataHolderMap =
            new ConcurrentHashMap<>();

    /**
     * Per-type back-off state: the current wait window in milliseconds, and the time the last
     * renew request was let through. Zero in either means none yet.
     */
    public static final Map<SSOTypeForWebApps, Long> s_lastDelayForRenewMap = new ConcurrentHashMap<>();
    public static final Map<SSOTypeForWebApps, Long> s_lastRequestForRenewMap = new ConcurrentHashMap<>();


    public interface ISsoParametersListener {
        void onSsoParams(SsoResponseParamsHolder sso_p);
        void onSsoError(String err, ErrorCode code);

        enum ErrorCode {
            COMMON,
            FULL_AUTH_REQUIRED,
            MISCONFIGURATION
        }
    }

    static {
        // Seeds every declared type, so `getSSOListeners` and `getSSOParamsRef` never throw for a
        // real constant.
        for (SSOTypeForWebApps type : SSOTypeForWebApps.values()) {
            s_mapssoParamsListeners.put(type, new CopyOnWriteArrayList<>());
            s_mapssoParameters.put(type, new AtomicReference<>(NO_DATA_PLACE_HOLDER));
            s_lastDelayForRenewMap.put(type, 0L);
            s_lastRequestForRenewMap.put(type, 0L);
        }
    }

    /**
     * Returns `NO_DATA_HOLDER` while nothing is cached or a request is in progress, because both
     * placeholders carry it.
     */
    public static SsoResponseParamsHolder getSSOResponseHolder(SSOTypeForWebApps type) {
        return getSSOParamsRef(type).get().paramsHolder();
    }

    public static int listenersCount(SSOTypeForWebApps type) {
        return getSSOListeners(type).size();
    }


    /**
     * Clears listeners, cached parameters (which also calls `reNew(false)` on the holder) and
     * back-off state for every type. Request holders and the executor are kept.
     */
    public static void cleanup() {
        // no need to run SSO request automatically here.
        s_logger.log(".cleanup", true);
        for (SSOTypeForWebApps type : SSOTypeForWebApps.values()) {
            getSSOListeners(type).clear();
            resetSsoParams(type);
            resetDelayForSsoParametresRenew(type);
        }
    }

    /**
     * For a null type, `ConcurrentHashMap.get` throws `NullPointerException` before the check is
     * reached.
     */
    public static List<WeakReference<ISsoParametersListener>> getSSOListeners(SSOTypeForWebApps type) {
        List<WeakReference<ISsoParametersListener>> list = s_mapssoParamsListeners.get(type);
        if (list == null) {
            throw new IllegalStateException("SSO listeners was not found for webapp type: " + type);
        }
        return list;
    }

    public static AtomicReference<PairSSOResponseToTime> getSSOParamsRef(SSOTypeForWebApps type) {
        AtomicReference<PairSSOResponseToTime> ref = s_mapssoParameters.get(type);
        if (ref == null) {
            throw new IllegalStateException("SSO params was not found for webapp type: " + type);
        }
        return ref;
    }

    /**
     * After this reset, the next renew back-off call starts again with a one-second window and
     * lets the request through at once.
     */
    public static void resetDelayForSsoParametresRenew(SSOTypeForWebApps type) {
        s_lastDelayForRenewMap.put(type, 0L);
        s_lastRequestForRenewMap.put(type, 0L);
    }

    /**
     * Dropping to no-data makes the next `requestOrGetSsoParams` start a fresh request. This call
     * also creates the holder if it does not exist yet.
     */
    public static void resetSsoParams(SSOTypeForWebApps type) {
        s_logger.log(".resetSsoParams webapp type: " + type, true);
        getSSOParamsRef(type).set(NO_DATA_PLACE_HOLDER);
        getOrCreateDataHolder(type).reNew(false);
    }

    /**
     * Returns zero unless the holder is in renew mode. Example: on the first renew, the last
     * request time is 0, so the window becomes 1000 ms. The elapsed time is then the whole clock
     * value, the request passes, and now is recorded. A call 3 s later widens the window to 11000
     * ms, and 11000 − 3000 gives an 8000 ms delay. The window grows on every call, not only on the
     * ones that pass, and a successful reply or `cleanup` resets it.
     */
    public static long calculateDisasterRecoveryBackOffTimerDelay(SSOTypeForWebApps type) {

        final SsoRequestDataHolder requestDataHolder = getOrCreateDataHolder(type);
        if (!requestDataHolder.isRenew()) return 0;

        final long currentTime = System.currentTimeMillis();

        final long lastRequestForRenewTime = S.safeUnbox(s_lastRequestForRenewMap.get(type), 0L);
        if (lastRequestForRenewTime == 0) {
            s_lastDelayForRenewMap.put(type, TimeUnit.SECONDS.toMillis(1));
        } else {
            s_lastDelayForRenewMap.put(type, S.safeUnbox(s_lastDelayForRenewMap.get(type), 0L) + RENEW_NEXT_ATTEMPT_DELAY);
        }

        // Milliseconds since the last request that was let through.
        long delay = currentTime - lastRequestForRenewTime;
        long lastDelayForRenewTime = S.safeUnbox(s_lastDelayForRenewMap.get(type), 0L);
        if (delay < lastDelayForRenewTime) {
            return lastDelayForRenewTime - delay;
        }

        // The request time is recorded only when a request passes, so delayed calls keep measuring
        // from the last one that went out.
        s_lastRequestForRenewMap.put(type, currentTime);
        return 0;
    }

    public static void requestOrGetSsoParams(final Context context, final SSOTypeForWebApps type, final ISsoParametersListener listener) {
        requestOrGetSsoParams(context, type, listener, false);
    }

    /**
     * `renew` true asks for fresh parameters even if some are cached. Results reach the listener
     * either at once, from the cache, or later through the holder's response listener.
     */
    public static void requestOrGetSsoParams(final Context context, final SSOTypeForWebApps type, final ISsoParametersListener listener, final boolean renew) {
        final IBaseCallBack fullAuthCallBack = new IBaseCallBack() {
            public void done(final Object c) {
                final SsoRequestDataHolder requestDataHolder = getOrCreateDataHolder(type);
                // Cached parameters are dropped only when the holder is not already renewing, so
                // repeated renew calls do not reset an attempt already under way. The flag is then
                // set to the caller's value, which means false switches renew mode off.
                if (renew && !requestDataHolder.isRenew()) {
                    s_logger.log(".requestOrGetSsoParams: renew SSO token");
                    resetSsoParams(type);
                }
                requestDataHolder.reNew(renew);

                // Each listener is added once, matched by identity. It stays registered after
                // being served and receives every later response for this type.
                final List<WeakReference<ISsoParametersListener>> weakListenerList = getSSOListeners(type);
                final WeakReference<ISsoParametersListener> weakListener = findWeakListener(weakListenerList, listener);
                if (weakListener == null) {
                    weakListenerList.add(new WeakReference<>(listener));
                }

                // Reads first and then updates atomically: only the caller whose update turns
                // no-data into in-progress starts a request. Callers that find a request in
                // progress only log. Their registered listener is notified when the reply lands.
                final AtomicReference<PairSSOResponseToTime> responseRef = getSSOParamsRef(type);
                final PairSSOResponseToTime response = responseRef.get();
                final PairSSOResponseToTime responseUpdated = responseRef.updateAndGet(
                        val -> val == NO_DATA_PLACE_HOLDER
                            ? REQUEST_IN_PROGRESS_PLACE_HOLDER
                            : val);

                if (response == NO_DATA_PLACE_HOLDER && responseUpdated == REQUEST_IN_PROGRESS_PLACE_HOLDER) {
                    s_logger.log(".requestOrGetSsoParams.fullAuthCallBack.done: first request");
                    startSsoAuthInExecutor(type);
                } else if (responseUpdated == REQUEST_IN_PROGRESS_PLACE_HOLDER || responseUpdated == NO_DATA_PLACE_HOLDER) {
                    if (s_logger.extLogEnabled()) {
                        s_logger.log(".requestOrGetSsoParams.fullAuthCallBack.done: unexpected state. " +
                                "Response initial value:" + response + " Response updated value: " + responseUpdated
                         + " webapp type: " + type);
                    }
                } else if (AssoAuthenticator.checkSsoKeyTimestampExpiredAndLogIfNeeded(responseUpdated.timestamp(), "RestWebAppSsoParamsMgr.requestOrGetSsoParams")) {
                    // Cached parameters past their expiry are thrown away and requested again. The
                    // listener gets the new ones through the notification loop.
                    startSsoExecutor(type);
                } else {
                    // The session token stored with the cached parameters is compared with the
                    // current one. If both are present and differ, the parameters are requested
                    // again; otherwise they are delivered at once to this caller only.
                    final XYZSessionToken kCurrent = AuthenticationHandler.k();
                    final XYZSessionToken kUsed = responseUpdated.paramsHolder().token();

                    if (kCurrent != null && kUsed != null && !BaseUtils.equals(kCurrent, kUsed)) {
                        s_logger.log(".requestOrGetSsoParams.fullAuthCallBack.done: current K vs. K used for SSO mismatch, re-request", true);
                        startSsoExecutor(type);
                    } else {
                        // Parameter values appear in the log only on daily or dev builds, or when
                        // logging of secrets is switched on.
                        final String secureSuffix =
                                BaseDeviceInfo.instance().isDailyOrDevBuild() || AuthenticationHandler.logAuthSecrets()
                                        ? "=" + responseUpdated.paramsHolder()
                                        : "";
                        s_logger.log(String.format(".requestOrGetSsoParams.fullAuthCallBack.done: using cached SSO parameters%s", secureSuffix));
                        listener.onSsoParams(responseUpdated.paramsHolder());
                    }
                }
            }
        };
        // `done` always runs on the UI thread. Types that need read-write access first go through
        // full authentication, which calls it when finished.
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            if(type.needRWAccess())
                RoRwSwitchLogic.startFullAuthIfNeeded(context, null, fullAuthCallBack);
            else
                fullAuthCallBack.done(context);
        });
    }

    /**
     * Unlike the first-request path, this overwrites any cached value with in-progress
     * unconditionally.
     */
    public static void startSsoExecutor(SSOTypeForWebApps type) {
        getSSOParamsRef(type).set(REQUEST_IN_PROGRESS_PLACE_HOLDER);
        startSsoAuthInExecutor(type);
    }

    /**
     * Static `synchronized` uses the same class monitor as `getOrCreateDataHolder`, and the nested
     * call re-enters it. The single worker thread runs tasks one at a time.
     */
    public static synchronized void startSsoAuthInExecutor(SSOTypeForWebApps type) {
        final Runnable task = AssoAuthenticator.createTask(getOrCreateDataHolder(type));

        if (null == s_executorService || s_executorService.isShutdown() || s_executorService.isTerminated()) {
            s_executorService = Executors.newScheduledThreadPool(1, runnable -> new ThreadDumpable(runnable, "SSO Auth thread"));
        }

        // A positive delay schedules the task for later instead of running it at once. The task
        // has already been built by this point.
        final long timerDelay = calculateDisasterRecoveryBackOffTimerDelay(type);
        if (timerDelay > 0) {
            s_logger.warning(String.format(".startSsoAuthInExecutor: SSO parameters renew will start with %s seconds dealy",
                    TimeUnit.MILLISECONDS.toSeconds(timerDelay)));
            s_executorService.schedule(task, timerDelay, TimeUnit.MILLISECONDS);
        } else {
            s_executorService.submit(task);
        }
    }

    /**
     * Drops the given listener, then prunes every reference whose listener has been
     * garbage-collected.
     */
    public static void unregisterListener(final SSOTypeForWebApps type, final ISsoParametersListener listener) {
        List<WeakReference<ISsoParametersListener>> weakListenerList = getSSOListeners(type);
        WeakReference<ISsoParametersListener> weakListener = findWeakListener(weakListenerList, listener);
        if (weakListener != null) {
            weakListenerList.remove(weakListener);
        }
        removeNullWeakListener(weakListenerList);
    }

    /**
     * Matches by reference identity, not `equals`, and returns the first match or null.
     */
    public static WeakReference<ISsoParametersListener> findWeakListener(List<WeakReference<ISsoParametersListener>> weakListenerList, ISsoParametersListener listener) {
        List<WeakReference<ISsoParametersListener>> list = BaseUIUtil.filterList(weakListenerList, c -> c.get() == listener);
        return S.isNotNull(list) ? list.get(0) : null;
    }

    /**
     * Removes cleared references in a single batch and logs how many were dropped.
     */
    public static void removeNullWeakListener(List<WeakReference<ISsoParametersListener>> weakListenerList) {
        List<WeakReference<ISsoParametersListener>> list = BaseUIUtil.filterList(weakListenerList, c -> c.get() == null);
        if (S.isNotNull(list)) {
            weakListenerList.removeAll(list);
            s_logger.log(String.format(".removeWeakListener qty=%s", list.size()));
        }
    }

    public enum SSOTypeForWebApps {

        REUTERS2 {
            @Override
            public SsoAction ssoAction() {
                return SsoAction.WEB_APP_ACTION;
            }

            @Override
            public String codeName() {
                return "REUTERS2";
            }

            @Override
            public boolean simulateInvalidate() {
                // `getAndSet(false)` makes an armed simulation fire once and then disarm itself.
                return s_simulateR2SsoInvalidate.getAndSet(false);
            }
        },
        CQE
        {
            public SsoAction ssoAction()
            { return SsoAction.CQE_LOGIN_ACTION; }

            public String codeName()
            { return "CQE"; }

            public boolean simulateInvalidate()
            { return s_simulateR2CQEInvalidate.getAndSet(false); }
        };

        public static final AtomicBoolean s_simulateR2SsoInvalidate = new AtomicBoolean(false);
        public static final AtomicBoolean s_simulateR2CQEInvalidate = new AtomicBoolean(false);

        /**
         * Types whose action does not allow read-only access must pass full authentication before
         * their parameters are requested.
         */
        public boolean needRWAccess() {
            return !ssoAction().allowRoAccess();
        }

        public abstract SsoAction ssoAction();

        /**
         * Demo users are refused.
         */
        public boolean isAllowed() {
            return !BaseClient.instance().isDemoUser();
        }

        public abstract String codeName();

        /**
         * To be used in emulating received invalidate SSO credentials
         */
        public abstract boolean simulateInvalidate();

    }

    /**
     * The holder is created once per type, but its SSO URL is set again on every call. The URL
     * comes from the DAM_SSO descriptor's base URL when one exists, otherwise from the URL
     * received at login, with an error logged.
     */
    public static SsoRequestDataHolder getOrCreateDataHolder(SSOTypeForWebApps type) {
        synchronized (RestWebAppSsoParamsMgr.class) {
            SsoRequestDataHolder dataHolder = s_requestDataHolderMap.get(type);
            if (dataHolder == null) {
                dataHolder = new SsoRequestDataHolder( type.ssoAction(),
                        new ISsoResponseListener() {
                            @Override
                            public void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props) {
                                onParamsReceived(dataHolder, props, null);
                            }

                            @Override
                            public void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props, XYZSessionToken token) {
                                // A reply with an `ERROR` key resets the cached parameters on the
                                // UI thread and reports a COMMON error to each live listener.
                                // Back-off state is left as is, so a later renew still waits.
                                if (props.containsKey("ERROR")) {
                                    final String errMsg = props.getProperty("ERROR");
                                    BaseTwsPlatform.invokeInUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetSsoParams(type);
                                            for (WeakReference<ISsoParametersListener> weakRef : getSSOListeners(type)) {
                                                ISsoParametersListener listener = weakRef.get();
                                                if (listener != null) {
                                                    listener.onSsoError(errMsg, ISsoParametersListener.ErrorCode.COMMON);
                                                }
                                            }
                                        }
                                    });

                                } else {
                                    // Any reply without an error resets back-off, even one that
                                    // proves invalid. Invalid replies always log the raw
                                    // properties.
                                    resetDelayForSsoParametresRenew(type);
                                    final SsoResponseParamsHolder response =
                                            SsoResponseParamsHolder.create(props, token);
                                    final boolean valid = response.isValid();
                                    final Object secureMsgSuffix =
                                            BaseDeviceInfo.instance().isDailyOrDevBuild() || AuthenticationHandler.logAuthSecrets()
                                                    ? props
                                                    : " are valid";
                                    s_logger.log(String.format(".SsoRequestDataHolder.onParamsReceived: received ssoParams%s",
                                            valid ? secureMsgSuffix : "=" + props));
                                    BaseTwsPlatform.invokeInUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The state is stored and listeners are notified in
                                            // the same UI-thread task, so callbacks see the new
                                            // state. An invalid reply leaves no-data, yet
                                            // listeners still receive it and must check `isValid`
                                            // themselves.
                                            getSSOParamsRef(type).set(valid ?
                                                new PairSSOResponseToTime(response, System.currentTimeMillis()) :
                                                NO_DATA_PLACE_HOLDER);
                                            for (WeakReference<ISsoParametersListener> wr : getSSOListeners(type)) {
                                                final ISsoParametersListener listener = wr.get();
                                                if (listener != null) {
                                                    listener.onSsoParams(response);
                                                } else {
                                                    s_logger.err(".SsoRequestDataHolder.onParamsReceived listenerRef has been removed by GC!!!");
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .showHourGlass(false)
                        .accessType("SOCKET")
                        .ssoTypeForWebApps(type)
                        .singleStepAuth(true);
                s_requestDataHolderMap.put(type, dataHolder);
            }
            String ssoURL = BaseClient.instance().ssoBaseUrl();
            RestWebAppDescriptor webAppDescriptor = RestWebAppDescriptor.byType(RestWebAppType.DAM_SSO);
            if (webAppDescriptor != null) {
                dataHolder.ssoURL(webAppDescriptor.restWebAppDataHolder().baseUrl());
            } else {
                dataHolder.ssoURL(ssoURL);
                s_logger.err(".getOrCreateDataHolder: SSO URL was not received at logon in columns.json or via links request. Used URL which was received in login message: " + ssoURL);
            }
            return dataHolder;
        }
    }


    /**
     * A cached response and the time it was stored, both required to be non-null. The placeholders
     * use `Long.MIN_VALUE` as their time.
     */
    public static class PairSSOResponseToTime extends PairData {

        public PairSSOResponseToTime(SsoResponseParamsHolder ssoResponseParamsHolder, Long time) {
            super(ssoResponseParamsHolder, time);
            if (ssoResponseParamsHolder == null)
                throw new IllegalArgumentException("First argument should not be null");
            if (time == null)
                throw new IllegalArgumentException("Second argument should not be null");
        }

        public SsoResponseParamsHolder paramsHolder() {
            return (SsoResponseParamsHolder) m_valOne;
        }

        public Long timestamp() {
            return (Long) m_valTwo;
        }
    }

    public static class SsoResponseParamsHolder {
        /**
         * `NO_SSO_HOLDER` reports itself valid even though every field is null. `NO_DATA_HOLDER`
         * relies on the base `isValid` instead, which fails while its user ID and token are
         * absent.
         */
        public static SsoResponseParamsHolder NO_SSO_HOLDER =   new SsoResponseParamsHolder(null, null, null){
            @Override
            public boolean isValid() {
                return true;
            }
        };

        public static SsoResponseParamsHolder NO_DATA_HOLDER =   new SsoResponseParamsHolder(null, null, null);

        public final String m_userId;
        public final String m_xyzabToken;
        public final XYZSessionToken m_sessionToken;

        public SsoResponseParamsHolder(String userId, String XYZABToken, XYZSessionToken token) {
            m_userId = userId;
            m_xyzabToken = XYZABToken;
            m_sessionToken = token;
        }

        /**
         * The user ID comes from the `USERID` property, and the token from whatever key
         * `findXyzabKey` picks out of the properties.
         */
        public static SsoResponseParamsHolder create(Properties props, XYZSessionToken token) {
            final String userId = props.getProperty("USERID");
            final String XYZABToken = AssoAuthenticator.findXyzabKey(props);
            return new SsoResponseParamsHolder(userId, XYZABToken, token);
        }

        @Override
        public String toString() {
            // This is the text the log lines above print when parameter values may be logged.
            return (BaseUtils.isNotNull(m_userId) ? m_userId : "user ID is missing")
                    + "/" + (BaseUtils.isNotNull(m_xyzabToken) ? m_xyzabToken : "XYZAB token is missing");
        }

        public boolean isValid() {
            return BaseUtils.isNotNull(m_userId) && BaseUtils.isNotNull(m_xyzabToken);
        }

        public XYZSessionToken token() {
            return m_sessionToken;
        }
        public String userId() {
            return m_userId;
        }
        public String xyzabToken() {
            return m_xyzabToken;
        }
    }
}
