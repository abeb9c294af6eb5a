package cylerel.shared.ssoserver;

import com.connection.auth2.XYZSessionToken;

import java.util.Properties;

/**
 * Gets the reply of an SSO request: the properties the SSO server sent (USERID and XYZAB, or
 * ERROR), and the session token the request was made with.
 */
public interface ISsoResponseListener {
    void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props);

    void onParamsReceived(SsoRequestDataHolder dataHolder, Properties props, XYZSessionToken token);
}
