package cylerel.shared.web;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.ICallback;

/**
 * Once the web API's sign-on parameters are at hand, posts a cost report to the web API's cost
 * report service (POST {web API base}/costreport/{type}, the report as the body, the user and
 * token of the sign-on in X-USERNAME and X-SSO-TOKEN) and saves the PDF it answers in the file.
 */
public class IBKRCostReportPDFSsoCallback implements RestWebAppSsoParamsMgr.ISsoParametersListener {
    /** The sign-on holds its listeners weakly: a download is held here until the sign-on answers it. */
    private static final Set<IBKRCostReportPDFSsoCallback> s_waiting = ConcurrentHashMap.newKeySet();

    private final String m_type;
    private final File m_file;
    private final String m_body;
    private final Map<String, String> m_headers;
    private final ICallback<File> m_callback;

    public IBKRCostReportPDFSsoCallback(String type, File file, String body, Map<String, String> headers, ICallback<File> callback) {
        m_type = type;
        m_file = file;
        m_body = body;
        m_headers = headers;
        m_callback = callback;
        s_waiting.add(this);
    }

    @Override
    public void onSsoParams(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParams) {
        // One download asks once: it leaves the sign-on's listeners, so a later sign-on of the
        // session does not wake a ticket that is gone.
        RestWebAppSsoParamsMgr.unregisterListener(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, this);
        s_waiting.remove(this);
        final Map<String, String> headers = new HashMap<>(m_headers);
        if (ssoParams.userId() != null) {
            headers.put("X-USERNAME", ssoParams.userId());
        }
        if (ssoParams.xyzabToken() != null) {
            headers.put("X-SSO-TOKEN", ssoParams.xyzabToken());
        }
        final HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, ImpactRemoteAPI.baseUrl() + "/costreport/" + m_type, m_body, headers, null),
                new ICallback<byte[]>() {
                    @Override
                    public void done(byte[] pdf) {
                        try (FileOutputStream out = new FileOutputStream(m_file)) {
                            out.write(pdf);
                        } catch (IOException e) {
                            m_callback.fail("Can't save " + m_file + ": " + e.getMessage());
                            return;
                        }
                        m_callback.done(m_file);
                    }

                    @Override
                    public void fail(String reason) {
                        m_callback.fail(reason);
                    }
                });
    }

    @Override
    public void onSsoError(String err, ErrorCode code) {
        RestWebAppSsoParamsMgr.unregisterListener(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, this);
        s_waiting.remove(this);
        m_callback.fail(err);
    }
}
