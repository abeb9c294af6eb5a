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
