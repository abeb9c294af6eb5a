/*
 * Base for IB Key transaction models, together with the static helpers they share. Each model
 * builds its own platform accessor and IBKey at construction and tracks its transaction id.
 * Through m_runningAction it lets at most one BaseIbKeyAction2 run at a time, and the action
 * clears that slot itself when its thread ends. destroy runs an optional deferred task once and
 * then deactivates the accessor. Reports go through reportToServer, which either runs them now or
 * parks them until destroy; reportToServerInt then decides whether a report is due and records the
 * sent endpoint on success.
 */
package com.ib.ibkey.model;

import AlvoVik.CheckScanAccount;
import AlvoVik.DirectDebitsAccount;
import AlvoVik.IBKey;
import AlvoVik.IPlatformAccessor;
import AlvoVik.KeyCallbackError;
import AlvoVik.PhoneReportCallback;
import AlvoVik.ServerEnvironment;

import android.text.TextUtils;

import com.ib.factory.IKeyConfig;
import com.ib.factory.IKeyModuleFactory;
import com.ib.factory.IbKeyModuleBridge;
import com.ib.factory.NamedLogger;
import com.ib.ibkey.BaseIbKeyError;
import com.ib.ibkey.IIbKeyFieldValidator;
import com.ib.ibkey.IbKeyReportingBroadcastReceiver;
import com.ib.utils.IbCommonUtils;
import com.ib.utils.NamedRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public abstract class IbKeyBaseTransactionModel {
    public final IPlatformAccessor m_platformAccessor;

    /**
     * Holds the running action, or null. Only startAction fills it and only that same action's
     * actionCompleted empties it, both by compare-and-set.
     */
    public final AtomicReference m_runningAction = new AtomicReference();
    /**
     * Holds one deferred task. A later executeOnDestroy call replaces an earlier task, and destroy
     * takes the task out.
     */
    public AtomicReference m_executeOnDestroy = new AtomicReference();
    public final IbKeyMainModel m_mainModel;
    public final IBKey m_ibKey;
    public final IbKeyTransactionIdState m_transactionId;

    /**
     * Shared by every model class; registerType adds each type id here so that a duplicate can be
     * reported.
     */
    public static Set s_ids = new HashSet();

    public static IKeyModuleFactory moduleFactory() {
        return IbKeyModuleBridge.factoryImpl();
    }

    public static IKeyConfig keyConfig() {
        return IbKeyModuleBridge.keyConfigImpl();
    }

    public static boolean moreLogs() {
        // True when any one of extended logging, a daily/dev build or a beta build applies; the
        // result is passed on to IBKey.isAppActivatedLite.
        return moduleFactory().extLogEnabled() || moduleFactory().isDailyOrDev() || moduleFactory().isBeta();
    }

    public void executeOnDestroy(Runnable r) {
        m_executeOnDestroy.set(r);
    }

    public boolean start() {
        return m_transactionId.start();
    }

    public boolean started() {
        return m_transactionId.started();
    }

    public boolean active() {
        return m_platformAccessor.isActive();
    }

    public boolean deactivated() {
        return !m_platformAccessor.isActive();
    }

    public boolean firstUser() {
        return !IBKey.isAppActivatedLite(moreLogs(), platformAccessor());
    }

    public IIbKeyFieldValidator validator() {
        return mainModel().validator();
    }

    public final void actionCompleted(BaseIbKeyAction2 obj) {
        // Clears the slot only while obj is still the running action, so a late completion from an
        // old action cannot free a newer one.
        m_runningAction.compareAndSet(obj, null);
    }

    public boolean startAction(BaseIbKeyAction2 baseIbKeyAction) {
        // When another action is already running, nothing starts and false is returned; the caller
        // has to deal with the refusal.
        boolean exchanged = m_runningAction.compareAndSet(null, baseIbKeyAction);
        if (exchanged) {
            baseIbKeyAction.start();
        }
        return exchanged;
    }

    public void destroy() {
        // getAndSet(null) means a second destroy will not run the task again. Deactivation comes
        // after the task, so the task still runs against an active accessor.
        Runnable r = (Runnable) m_executeOnDestroy.getAndSet(null);
        if (r != null) {
            r.run();
        }
        m_platformAccessor.deactivate();
    }

    public static IBKey createIBKeyInstance(IPlatformAccessor platformAccessor) {
        return new IBKey(getServerEnvironment(), platformAccessor);
    }

    /**
     * Picks the environment from config. A non-public network always gives INTERNAL. On a public
     * network QA mode comes first; after that, white-labeled builds get HANDYKEY or HANDYKEY_HK
     * and other builds get PROD or HK. The HK variants apply when the country code equals "ID",
     * ignoring case. For example: public network, not QA, not white-labeled and country "id" gives
     * HK.
     */
    public static ServerEnvironment getServerEnvironment() {
        boolean isPublicNetwork = keyConfig().isPublicNetwork();
        boolean isIbKeyQaMode = keyConfig().isIbKeyQaMode();
        boolean isIdUser = "ID".equalsIgnoreCase(moduleFactory().getCountryCode());

        final ServerEnvironment serverEnv;
        if (isPublicNetwork) {
            if (isIbKeyQaMode) {
                serverEnv = ServerEnvironment.QA;
            } else {
                if (moduleFactory().whiteLabeled()) {
                    if (isIdUser) {
                        serverEnv = ServerEnvironment.HANDYKEY_HK;
                    } else {
                        serverEnv = ServerEnvironment.HANDYKEY;
                    }
                } else {
                    if (isIdUser) {
                        serverEnv = ServerEnvironment.HK;
                    } else {
                        serverEnv = ServerEnvironment.PROD;
                    }
                }
            }
        } else {
            serverEnv = ServerEnvironment.INTERNAL;
        }
        return serverEnv;
    }

    public static IBKey createIBKeyInstance() {
        return createIBKeyInstance(moduleFactory().createPlatformAccessor());
    }

    public static boolean isIbKeyActivated() {
        return IBKey.isAppActivatedLite(moreLogs(), moduleFactory().createPlatformAccessor());
    }

    public static String geIBKeyUID() {
        return IBKey.getOrCreateIbKeyUid(moduleFactory().createPlatformAccessor());
    }

    public IbKeyMainModel mainModel() {
        return m_mainModel;
    }

    public boolean destroyOnceStarted() {
        // Destroys only a started transaction, then reads started() again for the result.
        if (m_transactionId.started()) {
            destroy();
        }
        return m_transactionId.started();
    }

    public boolean checkIdAndDestroyIfNeeded(String transactionId) {
        // TextUtils.equals counts two nulls as equal. Any mismatch destroys the model before false
        // is returned.
        boolean equals = TextUtils.equals(transactionId, m_transactionId.id());

        if (!equals) {
            destroy();
        }
        return equals;
    }

    public static String registerType(String type) {
        // A duplicate is logged as an error with an exception attached, but the type is still
        // returned, so registration never fails.
        if (!s_ids.add(type)) {
            moduleFactory().err("IB Key model duplicate id registration attempt! TYPE:" + type, new Exception("Duplicate id registration attempt!"));
        }
        return type;
    }

    public void reportToServerOnModelDestroy(String pin, boolean forceReporting) {
        // Defers the report until destroy, replacing any task deferred earlier, and logs through
        // this model's LOG.
        reportToServer(pin, LOG, forceReporting, this);
    }

    public static void reportToServerImmediately(String pin, NamedLogger LOG) {
        reportToServer(pin, LOG, true, null);
    }

    public static void reportToServerIfNeeded(String pin, NamedLogger LOG) {
        reportToServer(pin, LOG, false, null);
    }

    public static void reportToServer(final String pin, final NamedLogger LOG, final boolean forceReporting, IbKeyBaseTransactionModel model) {
        // The accessor and IBKey are created when the task runs, not when it is built, so a
        // deferred report gets new instances.
        Runnable doReportTask = new Runnable() {
            public void run() {
                final IPlatformAccessor platformAccessor = moduleFactory().createPlatformAccessor();
                final IBKey ibKeyForReport = createIBKeyInstance(platformAccessor);
                if (IbCommonUtils.isUiThread()) { // reporting must not run on the UI thread
                    // On the UI thread the report moves to a new BaseIbKeyAction thread, whose
                    // notify task and onSuccess do nothing.
                    new BaseIbKeyAction("Report to server action", ibKeyForReport) {
                        public NamedRunnable notifyTask() {
                            return new NamedRunnable("IB Key dummy notify") {
                                public void run() {
                                    // nobody is listening
                                }
                            };
                        }

                        public void onSuccess() {
                            // nobody is listening
                        }

                        public void run(IBKey ibKey) {
                            reportToServerInt(pin, LOG, platformAccessor, ibKeyForReport, forceReporting);
                        }
                    }.start();
                } else {
                    reportToServerInt(pin, LOG, platformAccessor, ibKeyForReport, forceReporting);
                }
            }
        };

        // With a model, the task waits for model.destroy(); without one, it runs at once on the
        // calling thread.
        if (model != null) {
            model.executeOnDestroy(doReportTask);
        } else {
            doReportTask.run();
        }
    }

    public static void reportToServerInt(final String pin, final NamedLogger LOG, final IPlatformAccessor platformAccessor, final IBKey ibKeyForReport, boolean forceReporting) {
        final String endpointUrl = platformAccessor.getEndpointUrl();
        String lastSentEndpointUrl = platformAccessor.fetchPrefStringValue("LastSentGcmRegistrationId");
        boolean endpointUrlChanged = !TextUtils.equals(endpointUrl, lastSentEndpointUrl);
        boolean isFakeEndpoint = TextUtils.equals(endpointUrl, "FAKE_GCM_DEVICE_TOKEN");
        boolean reportingNeeded = ibKeyForReport.reportNeeded(keyConfig().extendedLog(), platformAccessor);
        LOG.debug("reportToServerInt() endpointUrl=" + endpointUrl + "; lastSentEndpointUrl=" + lastSentEndpointUrl + "; forced=" + forceReporting + "; endpointUrlChanged=" + endpointUrlChanged + "; isFakeEndpoint=" + isFakeEndpoint + "; reportNeeded=" + reportingNeeded);

        // Reports when forced, when the endpoint differs from the last one sent and is not the
        // fake token, or when IBKey says a report is needed. For example, an unforced call with an
        // unchanged endpoint and reportNeeded false is skipped. A changed endpoint equal to
        // "FAKE_GCM_DEVICE_TOKEN" is also skipped unless reportNeeded is true.
        if (!forceReporting && !(endpointUrlChanged && !isFakeEndpoint) && !reportingNeeded) {
            LOG.debug(" reporting skipped: endpointUrl=" + endpointUrl + "; lastSentEndpointUrl=" + lastSentEndpointUrl);
            return;
        }

        LOG.log("Reporting to server - we have endpointUrl not sent to server: " + endpointUrl, true);
        ibKeyForReport.reportToServer(true, pin, new PhoneReportCallback() {

            public void success(boolean hasAssociatedBankAccount, ArrayList debitCards, ArrayList dcMerchants, boolean hasDirectDebitAvailable, boolean hasCheckScanAvailable, DirectDebitsAccount[] directDebitsAccounts, boolean hasAssociatedDebitCard, CheckScanAccount[] csAccounts, String reportID) {
                LOG.log("***reportToServer.success()");

                // Saves the endpoint read before the request was sent. If it changed while the
                // request was in flight, the newer one still counts as changed.
                String sentEndpointUrl = endpointUrl;
                LOG.debug("saved LAST_SENT_GCM_REGISTRATION_ID: " + sentEndpointUrl);
                // Storing the sent endpoint is what lets the next unforced call see it as
                // unchanged. Push then starts if needed, and the broadcast tells local receivers
                // that a report succeeded.
                platformAccessor.storePrefStringValue("LastSentGcmRegistrationId", sentEndpointUrl);
                moduleFactory().startPushIfNeeded();
                IbKeyReportingBroadcastReceiver.sendBroadcast(moduleFactory().app());
            }

            public void fail(KeyCallbackError error) {
                // A failure is only logged. The stored endpoint stays as it was, so a changed
                // endpoint triggers reporting again on the next call.
                LOG.err("***reportToServer fail: " + error);

            }
        });
    }

    public IbKeyBaseTransactionModel(IbKeyMainModel mainModel, String transactionId) {
        // LOG and both AtomicReference fields are already set before this body runs.
        m_transactionId = new IbKeyTransactionIdState(transactionId);
        m_platformAccessor = moduleFactory().createPlatformAccessor();
        m_ibKey = createIBKeyInstance(m_platformAccessor);
        m_mainModel = mainModel;
    }

    public IBKey ibKey() {
        return m_ibKey;
    }

    public abstract String logPrefix();

    /**
     * Field initialisers run before the constructor body, so logPrefix() is called before
     * m_mainModel and any subclass fields are set. Implementations must not depend on those
     * fields.
     */
    public final NamedLogger LOG = new NamedLogger(logPrefix() + " IBK:");

    public IPlatformAccessor platformAccessor() {
        return m_platformAccessor;
    }

    public IbKeyTransactionIdState transactionId() {
        return m_transactionId;
    }

    /**
     * Result of an action, where a null error means success. The KeyCallbackError constructor
     * converts the error through the module factory.
     */
    public static class ActionResult {
        public BaseIbKeyError m_error;

        public ActionResult(KeyCallbackError error) {
            m_error = IbKeyModuleBridge.factoryImpl().createIbKeyError(error);
        }

        @Override
        public String toString() {
            return "ActionResult" + (isError() ? m_error.toString() : "");
        }

        public ActionResult() {
        }

        public boolean isError() {
            return m_error != null;
        }

        public BaseIbKeyError error() {
            return m_error;
        }
    }


    public interface IReportToServerOnSuccessCallback {
        void reportToServer(String pin);
    }

    public static abstract class BaseIbKeyAction extends Thread {
        public final NamedRunnable m_notifyTask;
        public IBKey m_activator;

        public BaseIbKeyAction(String actionName, IBKey activator) {
            m_activator = activator;
            setName(actionName);
            // notifyTask() is called here, before a subclass's own fields are initialised, and its
            // result is kept for notifyListener().
            m_notifyTask = notifyTask();
        }

        public void run() {
            // A positive ibKeySleep from config delays the action by that many seconds before
            // run(IBKey). An interrupt only cuts the delay short.
            final int ibKeySleep = keyConfig().ibKeySleep();
            if (ibKeySleep > 0) {
                try {
                    moduleFactory().debug("simulating long running IbKeyAction: sleeping " + ibKeySleep + " sec...");
                    Thread.sleep(ibKeySleep * 1000);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            run(m_activator);
        }

        public abstract NamedRunnable notifyTask();

        public abstract void onSuccess();

        public void notifyListener() {
            notifyListener(m_notifyTask);
        }

        public void notifyListener(Runnable r) {
            // Notifications are posted to the UI thread, while run(IBKey) runs on this action's
            // own thread.
            moduleFactory().invokeInUIThread(r);
        }

        public abstract void run(IBKey ibkKey);
    }


    public static abstract class BaseIbKeyAction2 extends BaseIbKeyAction {
        public final IbKeyBaseTransactionModel m_model;

        public BaseIbKeyAction2(String actionName, IBKey activator, IbKeyBaseTransactionModel model) {
            super(actionName, activator);
            m_model = model;
        }

        @Override
        public void run() {
            // Completion is reported only after super.run() returns, so the model's slot stays
            // taken for the whole action, including any delay.
            super.run();
            if (m_model != null) {
                m_model.actionCompleted(this);
            } else {
                moduleFactory().warn(getName() + " is completed, but model is null \u2192 model.actionCompleted(this) is not called. It is not by design.");
            }
        }
    }

    public static abstract class FirebaseOnNewTokenAction extends BaseIbKeyAction2 {
        public final NamedLogger LOG = new NamedLogger("FirebaseOnNewTokenAction");

        public FirebaseOnNewTokenAction(IBKey activator) {
            // Built without a model, so no running-action slot is taken, and completion only logs
            // the warning in BaseIbKeyAction2.run.
            super("FirebaseOnNewTokenAction", activator, null);
        }

        @Override
        public NamedRunnable notifyTask() {
            return new NamedRunnable("FirebaseOnNewTokenAction->notify") {
                public void run() {
                    // no operation
                }
            };
        }

        public void reportToServerAboutNewToken(String pin) {
            // Forces an immediate report, since there is no model to defer it to.
            IbKeyBaseTransactionModel.reportToServerImmediately(pin, LOG);
        }

    }

}
