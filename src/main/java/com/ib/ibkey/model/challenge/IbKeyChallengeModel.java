package com.ib.ibkey.model.challenge;

import AlvoVik.IBKey;
import AlvoVik.KeyCallbackError;

import com.ib.ibkey.model.IbKeyBaseTransactionModel;
import com.ib.ibkey.model.IbKeyMainModel;
import com.ib.utils.NamedRunnable;

/**
 * The IB Key challenge flow: computes the response to a challenge with the user's PIN, off the UI
 * thread, and hands the result to the listener on the UI thread.
 */
public class IbKeyChallengeModel extends IbKeyBaseTransactionModel {
    public static final String TYPE = registerType("CHL");

    /** Hears the result of generateResponse. */
    public interface IResponseListener {
        void onResponse(String response, ActionResult result);
    }

    public IbKeyChallengeModel(IbKeyMainModel mainModel, String transactionId) {
        super(mainModel, transactionId);
    }

    @Override
    public String logPrefix() {
        return "Challenge";
    }

    /** A call to the IB Key server, with its answer (null where it has none). */
    public interface IServerCall {
        Object call(IBKey ibKey) throws IBKey.IbKeyServerException;
    }

    /**
     * Approves the sign-in waiting at the seamless-auth URL with the PIN, off the UI thread; the
     * listener hears the result (no response). False when another action is still running.
     */
    public boolean seamlessAuthenticate(final String pin, final String authUrl, final IResponseListener listener) {
        return serverAction("IbKeySeamlessAuth", pin, ibKey -> {
            ibKey.seamlessAuthenticate(pin, authUrl);
            return null;
        }, listener);
    }

    /**
     * Runs the call to the IB Key server that the PIN signs, off the UI thread; the listener hears
     * the result (no response). False when another action is still running.
     */
    public boolean serverAction(final String name, final String pin, final IServerCall call, final IResponseListener listener) {
        return startAction(new BaseIbKeyAction2(name, ibKey(), this) {
            private ActionResult m_result;

            @Override
            public NamedRunnable notifyTask() {
                return new NamedRunnable(name + "->notify") {
                    @Override
                    public void run() {
                        listener.onResponse(null, m_result);
                    }
                };
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void run(IBKey ibKey) {
                try {
                    if (pin == null || pin.isEmpty()) {
                        m_result = new ActionResult(KeyCallbackError.NO_INPUT_PIN);
                    } else {
                        call.call(ibKey);
                        m_result = new ActionResult();
                    }
                } catch (IBKey.IbKeyServerException e) {
                    m_result = new ActionResult(e.m_error);
                }
                notifyListener();
            }
        });
    }

    /** False when another action of this model is still running. */
    public boolean generateResponse(final String pin, final String challenge, final IResponseListener listener) {
        return startAction(new BaseIbKeyAction2("IbKeyChallengeResponse", ibKey(), this) {
            private String m_response;
            private ActionResult m_result;

            @Override
            public NamedRunnable notifyTask() {
                return new NamedRunnable("IbKeyChallengeResponse->notify") {
                    @Override
                    public void run() {
                        listener.onResponse(m_response, m_result);
                    }
                };
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void run(IBKey ibKey) {
                if (pin == null || pin.isEmpty()) {
                    m_result = new ActionResult(KeyCallbackError.NO_INPUT_PIN);
                } else {
                    m_response = ibKey.challengeResponse(pin, challenge);
                    m_result = m_response != null ? new ActionResult() : new ActionResult(KeyCallbackError.APP_NOT_ACTIVATED);
                }
                notifyListener();
            }
        });
    }
}
