/*
 * Abstract base for full-screen web-app subscriptions that talk to the server through request ids.
 * Subclasses supply the URL logic through newLogicInstance(). onSubscribeImpl creates and
 * subscribes it, and each preBind composes the URL again; before subscription, composing does
 * nothing. Request ids the web app sends are recorded so their commands can be removed on
 * unsubscribe. Custom-keyboard and wheel input are tracked in m_keyboardCurrentText and forwarded
 * to the page as "user_input" JSON messages.
 */
package cylerel.activity.melneno.restapiwebapp;

import android.app.Activity;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.WebDrivenSubscription;
import cylerel.impact.app.web.IWebappToIserverBridge;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.oe2.Oe2KeyboardView;
import cylerel.shared.app.BaseTwsPlatform;
import cylerel.shared.persistent.Config;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseDeviceInfo;
import utils.S;

import melneno.WebDrivenCommand;
import melneno.WebDrivenDownloadPayload;
import melneno.WebDrivenHandshakePayload;

public abstract class RestWebAppSubscription extends WebDrivenSubscription implements IWebappToIserverBridge {

    /**
     * Ids of requests sent on the web app's behalf; the copy-on-write list lets unregisterCommand
     * iterate while ids are added or removed from other threads.
     */
    public final List m_iServerSentRequestIds = new CopyOnWriteArrayList();
    public RestWebAppUrlLogic m_restWebAppURLLogic;
    public final RestWebAppDataHolder m_webAppInitData;

    /**
     * Text shown in the custom numeric keyboard; "0" means empty and is restored when the input is
     * deleted.
     */
    public String m_keyboardCurrentText = "0";

    public RestWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder url) {
        super(key);

        // On daily or dev builds with a custom URL configured, the init data is created if null,
        // pointed at that URL and set to skip SSO; otherwise the given holder, possibly null, is
        // stored as is.
        final String customUrl = Config.INSTANCE.reuters2NoSsoCustomUrl();
        if (BaseDeviceInfo.instance().isDailyOrDevBuild() && BaseUtils.isNotNull(customUrl)) {
            RestWebAppDataHolder baseUrl = url == null ? new RestWebAppDataHolder() : url;
            baseUrl.baseUrl(customUrl);
            baseUrl.skipSsoAuthentication(true);
            url = baseUrl;
            S.warning("RestWebAppSubscription: is using custom URL: " + customUrl + ", it will skip SSO authentication");
        }
        m_webAppInitData = url;
    }


    public RestWebAppDataHolder webAppInitData() {
        return m_webAppInitData;
    }

    /**
     * Never returns null, but a fresh holder made here is not stored in the field.
     */
    public RestWebAppDataHolder getOrCreateWebAppInitData() {
        RestWebAppDataHolder holder = m_webAppInitData;
        return holder == null ? new RestWebAppDataHolder() : holder;
    }

    @Override
    public void handleUserInputEvents(String action, JSONObject data) {
        // Runs on the UI thread because it touches the fragment; nothing happens if the fragment
        // is gone.
        BaseTwsPlatform.invokeInUIThread(() -> {
            RestWebAppFragment fragment = (RestWebAppFragment) fragment();
            if (fragment != null) {
                if (data == null) {
                    // Without data, input mode is only toggled; "user_input_on" turns it on and
                    // any other action turns it off.
                    fragment.initializeUserInput("user_input_on".equals(action), null, null);
                } else {
                    // A wheel selection only records the chosen value and does not reinitialise
                    // the input view.
                    if (data.has("sel_option_value")) {// when option is selected from wheel
                        m_keyboardCurrentText = data.optString("sel_option_value");
                    } else {
                        m_keyboardCurrentText = data.optString("text"); //text is received only from custom keyboards
                        String type = data.optString("skin_class");
                        JSONArray wheelOptions = data.optJSONArray("options");
                        fragment.initializeUserInput("user_input_on".equals(action), type, wheelOptions);
                    }
                }
            }
        });
    }

    /**
     * Action handler from custom keyboard ONLY for numeric values
     */
    public void onCharacterClicked(Oe2KeyboardView.KeyboardAction action) {
        //instead of hardcoding behaviours, we depend on the data provided by the action
        String enteredData = action.applyAction("");

        if (BaseUtils.isNotNull(enteredData)) {//in order to keep track of the keyboard text
            // From the "0" state, a second 0 is ignored, "." gives text such as "0." and any other
            // digit replaces the zero.
            if ("0".equals(m_keyboardCurrentText)) { //after second click on 0 nothing should happen, as only decimal numbers are allowed
                if ("0".equals(enteredData)) {
                    return;
                } else if (".".equals(enteredData)) { //clicked on .
                    m_keyboardCurrentText = action.applyAction(m_keyboardCurrentText);
                } else {//clicked from 0 to a different number
                    m_keyboardCurrentText = enteredData;
                }
            } else {//check if the . append is valid to the new data
                int index = m_keyboardCurrentText.lastIndexOf(".");
                // Stops input once two digits follow the last dot; for "1.25", index 1 plus 2 is
                // 3, which is not above length 4 minus 1, so the key is ignored, while "1.2" still
                // accepts one more.
                if (index != -1 && index + 2 <= m_keyboardCurrentText.length()-1) {//the max nr of digits is reached
                    return;
                }
                m_keyboardCurrentText = action.applyAction(m_keyboardCurrentText);
            }
        } else {//if no content is generated from action.applyAction, then we should take the existing text
            // Edits such as deletion are applied to the current text, and an empty result falls
            // back to "0".
            enteredData = action.applyAction(m_keyboardCurrentText);
            if (BaseUtils.isNotNull(enteredData)) {
                // delete digit
                m_keyboardCurrentText = enteredData;
            } else {
                // delete user input
                m_keyboardCurrentText = "0";
            }
        }
        //send data
        try {
            JSONObject json = new JSONObject()
                    .put("action", "user_input")
                    .put("data", new JSONObject().put("text", m_keyboardCurrentText));

            // Sends the whole current text, not just the key, so the page always receives the full
            // value.
            contextProvider().sendToWebApp(json.toString());
        } catch (JSONException e) {
            S.err("Json containing the data from custom keyboard cannot be created.", e);
        }
    }

    /**
     * Sends the selected wheel item's key to the page in the same "user_input" message shape.
     */
    public void onInputWheelSelected(String itemKey) {
        //send data
        try {
            JSONObject json = new JSONObject()
                    .put("action", "user_input")
                    .put("data", new JSONObject().put("sel_option_key", itemKey));
            contextProvider().sendToWebApp(json.toString());
        } catch (JSONException e) {
            S.err("Json containing the data from custom keyboard's wheel cannot be created.", e);
        }
    }

    @Override
    public boolean allowToSendPrivacyModeMessage() {
        IWebDrivenContextProvider ctx = contextProvider();
        // Privacy-mode messages are allowed only once a context provider exists and its page has
        // loaded.
        return ctx != null ? ctx.pageLoaded() : false;
    }

    @Override
    public void onSubscribeImpl() {
        // A new logic instance is created on each subscribe and must be subscribed before the URL
        // is composed.
        m_restWebAppURLLogic = newLogicInstance();
        m_restWebAppURLLogic.subscribe();
        composeUrlAndLoadWebapp();
    }

    @Override
    public void onUnsubscribe() {
        // Nulling the logic makes later composeUrlAndLoadWebapp and SSO checks no-ops until the
        // next subscribe.
        if (m_restWebAppURLLogic != null) {
            m_restWebAppURLLogic.destroy();
            m_restWebAppURLLogic = null;
        }
        // Removes the commands for recorded request ids before the records are unsubscribed.
        unregisterCommand();
        unSubscribeRecords(true);
    }

    @Override
    public void preBind(Activity activity) {
        // The activity is cast to BaseActivity so the BaseActivity overload does the work.
        preBind((BaseActivity) activity);
    }

    @Override
    public void preBind(BaseActivity activity) {
        super.preBind(activity);
        // Composes the URL again after binding, so the page loads against the new host when a
        // subscription exists.
        composeUrlAndLoadWebapp();
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        super.preBind(fragment);
        composeUrlAndLoadWebapp();
    }

    /**
     * Does nothing before onSubscribeImpl or after onUnsubscribe, since the logic is null then.
     */
    public final void composeUrlAndLoadWebapp() {
        if (m_restWebAppURLLogic != null) {
            m_restWebAppURLLogic.composeUrlAndLoadWebapp();
        }
    }

    /**
     * Called on each subscribe; subclasses decide which URL logic backs the page.
     */
    public abstract RestWebAppUrlLogic newLogicInstance();

    @Override
    public void unregisterCommand() {
        // Each recorded request id has its command removed from Control; the list itself is left
        // as it is.
        for (String id : (List<String>) m_iServerSentRequestIds) {
            Control.instance().removeCommand(id);
        }
    }


    @Override
    public String preProcessCustomSentData(JSONObject json, String action) throws JSONException {
        // If SSO validation failed for the action, null is returned and the superclass never
        // processes the outgoing data.
        if (handleSsoValidationFailed(action)) return null;
        return super.preProcessCustomSentData(json, action);
    }

    public boolean handleSsoValidationFailed(String action) {
        // Without URL logic, no SSO failure is reported and the data passes on.
        if (m_restWebAppURLLogic == null) {
            return false;
        }
        return m_restWebAppURLLogic.handleSsoValidationFailed(action, contextProvider());
    }

    @Override
    public WebDrivenCommand.Type screenType() {
        return null;
    }

    @Override
    public String preProcessReceivedData(JSONObject json) {
        return null;
    }

    @Override
    public boolean errorHandle(int reqId, String errorMessage) {
        // Reports the error as handled even when no provider is present.
        IWebDrivenContextProvider consumer = contextProvider();
        if (consumer == null) {
            logger().err(".errorHandle: no consumer found");
            return true;
        }

        IWebDrivenContextProvider.processError(reqId, errorMessage, consumer);
        return true;
    }

    @Override
    public WebDrivenDownloadPayload initialDownloadPayload() {
        return null;
    }

    public void onPageLoaded(String url, Integer errorCode) {
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public void registerRequestIdAsSent(String reqId) {
        // Null or empty ids and duplicates are skipped, so each id is stored at most once.
        if (BaseUtils.isNotNull(reqId) && !m_iServerSentRequestIds.contains(reqId)) {
            m_iServerSentRequestIds.add(reqId);
        }
    }

    @Override
    public void unregisterRequestIdAsSent(String reqId) {
        // Removes the id so its command is not removed again on unregister.
        m_iServerSentRequestIds.remove(reqId);
    }

    @Override
    public void doHandshake() {
    }

    @Override
    public WebDrivenHandshakePayload handshakePayload() {
        return null;
    }
}
