package cylerel.shared.logos;

import com.connection.auth2.XYZSessionToken;

import cqe.BaseHttpCallbackResult;

import cylerel.shared.app.AWorker;
import cylerel.shared.app.BaseClient;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ssoserver.ISsoResponseListener;
import cylerel.shared.ssoserver.SsoRequestDataHolder;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ssoserver.SsoAction;

import utils.BaseUrlLogic;
import utils.ICallback;
import utils.NamedLogger;

/**
 * A request to a web API that wants SSO: execute first gets the SSO credentials of the web-app
 * action, then sends the request with them (userid and the XYZAB token in headers); the reply
 * goes to done, which subclasses read, and a failure to the error callback.
 */
public abstract class BaseSSOAuthHttpCallback implements ICallback<BaseHttpCallbackResult>, ISsoResponseListener {
    private final NamedLogger m_logger;
    private final ICallback<Object> m_errorCallback;
    /** Gets what the subclass makes of the reply. */
    public final ICallback<Object> m_callback;
    private volatile String m_url;
    private volatile String m_body;

    public BaseSSOAuthHttpCallback(String name, ICallback<Object> errorCallback, ICallback<Object> callback) {
        m_logger = new NamedLogger(name);
        m_errorCallback = errorCallback;
        m_callback = callback;
    }

    /**
     * Whether the request fetches data (GET) rather than posting the body.
     */
    public boolean isDownloadRequest() {
        return false;
    }

    /**
     * Gets the SSO credentials in the background, then sends the request to the URL.
     */
    public void execute(String url, String body) {
        m_url = url;
        m_body = body;
        SsoRequestDataHolder holder = new SsoRequestDataHolder(SsoAction.WEB_APP_ACTION, this).ssoURL(BaseClient.instance().ssoBaseUrl());
        AWorker.instance().addTask(AssoAuthenticator.createTask(holder));
    }

    @Override
    public void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props) {
        onParamsReceived(dataHolder, props, null);
    }

    @Override
    public void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props, XYZSessionToken token) {
        String xyzab = AssoAuthenticator.findXyzabKey(props);
        if (props.containsKey("ERROR") || xyzab == null) {
            fail("SSO refused: " + props.getProperty("ERROR", "no token"));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("X-XYZAB", xyzab);
        headers.put("X-USERID", props.getProperty("USERID", ""));
        String userName = BaseUrlLogic.userName();
        if (userName != null) {
            headers.put("X-USERNAME", userName);
        }
        HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, m_url, isDownloadRequest() ? null : m_body, headers, null), new ICallback<byte[]>() {
            @Override
            public void done(byte[] bytes) {
                BaseSSOAuthHttpCallback.this.done(new BaseHttpCallbackResult(new String(bytes, StandardCharsets.UTF_8)));
            }

            @Override
            public void fail(String reason) {
                BaseSSOAuthHttpCallback.this.fail(reason);
            }
        });
    }

    @Override
    public void done(BaseHttpCallbackResult result) {
        m_logger.log(".done: reply from " + m_url);
    }

    @Override
    public void fail(String reason) {
        m_logger.err(".fail: " + m_url + ": " + reason);
        if (m_errorCallback != null) {
            m_errorCallback.fail(reason);
        }
    }
}
