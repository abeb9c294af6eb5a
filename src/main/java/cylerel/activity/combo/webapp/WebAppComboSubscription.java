/*
 * Holds the state of the combo web app screen that the fragment reaches through
 * getOrCreateSubscription: start params, URL logic, the dispatcher command, the privacy-snackbar
 * event and the disclaimer flag. onSubscribeImpl resets the handshake, replaces and loads the URL
 * logic, then registers a dispatcher command, and onUnsubscribe reverses those steps. Incoming
 * messages are filtered before processing. Contract and watchlist items get a security type from
 * the start params. In selection modes, a picked contract is returned to the calling activity
 * instead of opening details.
 */
package cylerel.activity.combo.webapp;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.connection.util.BaseUtils;

import contract.ConidEx;
import contract.SecType;

import control.Control;

import cylerel.activity.base.IBaseFragment;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.options.OptionsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlLogic;
import utils.S;

import melneno.RestWebAppType;
import melneno.WebDrivenCommand;
import melneno.WebDrivenHandshakePayload;

public class WebAppComboSubscription extends WebDrivenSubscription {

    /**
     * Option-chain URL logic that appends nextGen and optionWizard as true to the base URL, and
     * turns off the session id, leaf and sharing params.
     */
    public static class OptionWebappURLLogic extends CombinatorLinkRequesterURLLogic {
        public OptionWebappURLLogic(IRestWebappProvider provider) {
            super(provider, RestWebAppType.OPTION_CHAINS, null);
        }

        @Override
        public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParamsHolder) throws URLComposeException {
            StringBuilder tmp = super.composeURL(ssoParamsHolder);

            BaseUrlLogic.appendParam(tmp, "nextGen", true);
            BaseUrlLogic.appendParam(tmp, "optionWizard", true);
            return tmp;
        }

        /**
         * @return if we should add sessionId param to this request url
         */
        @Override
        public boolean addSessionId() {
            return false;
        }

        /**
         * @return if we should add leaf param to this request url
         */
        @Override
        public boolean addLeafSupports() {
            return false;
        }

        @Override
        public boolean addSharingSupports() {
            return false;
        }
    }

    /**
     * Replaced on every subscribe and destroyed on unsubscribe, so at most one instance is live at
     * a time.
     */
    protected RestWebAppUrlLogic m_restWebAppLogic;
    /**
     * Can be swapped by reConfigure; read by the handshake payload, closeOnOrderSubmit, contract
     * creation and showQuoteDetails.
     */
    private OptionsUtils.ComboWebAppStartParams m_webAppStartParams;
    /**
     * Kept so that onUnsubscribe unsets the same command instance that onSubscribeImpl registered.
     */
    private WebDrivenCommand m_dispatcherCommand;
    /**
     * Starts false and is set true by the fragment's snackbar dismissal callback; the fragment
     * observer resets it after showing the disclaimer.
     */
    private final MutableLiveData<Boolean> m_hasPrivacyModeSnackBarDismissedEvent = new MutableLiveData<>(false);

    /**
     * Kept on the subscription instead of the fragment, so the fragment's showDisclaimer reads it
     * through getOrCreateSubscription.
     */
    private boolean isDisclaimerShown = false;

    @Override
    public String fileName() {
        return null;
    }

    public WebAppComboSubscription(BaseSubscription.SubscriptionKey subsKey, OptionsUtils.ComboWebAppStartParams startParams) {
        super(subsKey);
        m_webAppStartParams = startParams;
    }

    public final void addHasPrivacyModeSnackBarDismissedEventObserver(@NonNull LifecycleOwner owner, @NonNull Observer<? super Boolean> observer){
        m_hasPrivacyModeSnackBarDismissedEvent.observe(owner,observer);
    }
    public void setHasPrivacyModeSnackBarDismissedEvent(boolean eventDone){
        m_hasPrivacyModeSnackBarDismissedEvent.setValue(eventDone);
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        // Do nothing
    }

    @Override
    public void sendSimpleMessageToWebApp(JSONObject message) {
        IWebDrivenContextProvider ctxProvider = contextProvider();
        if (ctxProvider != null) {
            consumeSimpleMessage(message, ctxProvider);
        }
    }

    /**
     * Only stores the params, and they take effect when the next subscribe builds a new handshake
     * payload, which is why the fragment calls resubscribe right after.
     */
    public void reConfigure(OptionsUtils.ComboWebAppStartParams params) {
        m_webAppStartParams = params;
        logger().log(String.format(".reConfigure: webAppStartParams=%s)", params), true);
    }

    @Override
    public WebDrivenCommand.Type screenType() {
        return WebDrivenCommand.Type.COMBO;
    }

    @Override
    public WebDrivenHandshakePayload handshakePayload() {
        return new WebAppComboHandshakePayload(m_webAppStartParams);
    }

    @Override
    public boolean closeOnOrderSubmit() {
        // Only rollover screens close after an order is submitted.
        return m_webAppStartParams.startupMode() == OptionsUtils.ComboWebAppStartupMode.ROLLOVER;
    }

    @Override
    public void onSubscribeImpl() {
        // Cleared before the new load, so an acknowledgement from an earlier load is not counted
        // for this one.
        m_handShakeAckReceived.set(false);

        // The previous URL logic is destroyed before a new one loads, so two loaders never run
        // side by side.
        RestWebAppUrlLogic tmp = m_restWebAppLogic;
        if (tmp != null) {
            tmp.destroy();
        }

        tmp = new OptionWebappURLLogic(this);
        tmp.composeUrlAndLoadWebapp();
        m_restWebAppLogic = tmp;

        // A new instance id is made on each subscribe, and the dispatcher command below is bound
        // to it.
        initInstanceId();

        m_dispatcherCommand = new WebDrivenCommand(processor(), instanceId(), screenType().type());
        Control.instance().setCommand(m_dispatcherCommand);
    }

    @Override
    public void onUnsubscribe() {
        RestWebAppUrlLogic tmp = m_restWebAppLogic;

        if (tmp != null) {
            tmp.destroy();
            m_restWebAppLogic = null;
        }

        Control.instance().unsetCommand(m_dispatcherCommand);
        super.onUnsubscribe();
    }

    @Override
    public String preProcessReceivedData(JSONObject message) {
        try {
            // A missing "P" or "T" throws JSONException, which is logged, and the method returns
            // null.
            JSONObject data = message.getJSONObject("P");
            String type = message.getString("T");

            if (logger().extLogEnabled()) logger().log(String.format(".preProcessReceivedData: type=%s (data=%s)", type, message));

            // "HS" is matched case-sensitively and dropped, "BT" and "PR" in any case pass
            // through, and all other types are dropped. For example, {"T":"IN","P":{}} returns
            // null silently, while a non-empty "IN" is logged before being dropped.
            if (BaseUtils.equals(type, "HS")) {
                // hand shake ack. ignore it
                data = null;
            } else if (!S.equalsIgnoreCase(type, "BT") && !S.equalsIgnoreCase(type, "PR")) {
                // an empty "IN" message is ignored silently
                if (!S.equalsIgnoreCase(type, "IN") || data.length() != 0) {
                    logger().err(String.format(".preProcessReceivedData: unexpected message type=\"%s\", %s", type, message));
                }
                data = null;
            }

            return data != null ? data.toString() : null;
        } catch (JSONException e) {
            logger().err(".preProcessReceivedData. JSON exception: " + e.getMessage(), e);
        }

        return null;
    }

    @Override
    public ContractSelectedParcelable createContractParcelable(String conIdWithExchange, String secType) {
        // The secType argument is ignored: combo conids get BAG, and anything else gets the option
        // type from the start params, with the underlying symbol then set on the quote item.
        ContractSelectedParcelable csp = super.createContractParcelable(conIdWithExchange, new ConidEx(conIdWithExchange).isCombo() ? SecType.BAG.key() : m_webAppStartParams.secType().key());
        csp.quoteItem().underlying(m_webAppStartParams.underlyingSymbol());

        return csp;
    }

    @Override
    public void processUserInputMessage(JSONObject message, JSONObject userInput) throws JSONException {
        super.processUserInputMessage(message, userInput);
        // The web app version is added under "V" after the base class has built the message.
        message.put("V", webAppVersion());
    }

    @Override
    public QuotePersistentItem createQuotePersistentItemForWatchlistAddition(String conIdWithExchange) {
        QuotePersistentItem qpi = super.createQuotePersistentItemForWatchlistAddition(conIdWithExchange);
        // The security type is filled only when the base item lacks one, using the same
        // BAG-or-start-params rule as createContractParcelable.
        if (BaseUtils.isNull(qpi.secType())) {
            qpi.secType((qpi.conidEx().isCombo() ? SecType.BAG.key() : m_webAppStartParams.secType().key()));
        }
        return qpi;
    }

    @Override
    public void showQuoteDetails(String conIdWithExchange, String secType) {
        // In both selection modes, the chosen conid is returned as an OK result and the activity
        // is finished on the UI thread. Other modes open the normal quote details.
        switch (m_webAppStartParams.startupMode()) {
            case SINGLE_SELECTION:
            case MULTIPLE_SELECTION: {
                runOnUIThread(() -> {
                    Activity a = activity();
                    if (a != null) {
                        a.setResult(Activity.RESULT_OK, new Intent().putExtra("cylerel.activity.conidExchange", conIdWithExchange));
                        a.finish();
                    } else {
                        logger().err(".showQuoteDetails can't finish activity. Activity is null");
                    }
                });
                break;
            }
            default: {
                super.showQuoteDetails(conIdWithExchange, secType);
                break;
            }
        }
    }

    public void isDisclaimerShown(boolean isDisclaimerShown) {
        this.isDisclaimerShown = isDisclaimerShown;
    }

    public boolean isDisclaimerShown() {
        return isDisclaimerShown;
    }

    @Override
    public String loggerName() {
        return "WebAppComboSubscription";
    }
}
