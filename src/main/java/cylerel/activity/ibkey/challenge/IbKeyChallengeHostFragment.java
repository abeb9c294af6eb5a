/*
 * Builds the IbKeyChallengeController for the challenge flow from the Intent stored by
 * createBundle. The Intent settles the parameters in a fixed order. A seamless authentication URL
 * wins, taken from a deep link for ACTION_VIEW and from an extra otherwise. Failing that, a
 * challenge string is used with its verifier, read-only and multiple-second-factor flags. Failing
 * both, only the contact-us PIN flag is set.
 */
package cylerel.activity.ibkey.challenge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.connection.util.BaseUtils;
import com.ib.ibkey.model.challenge.IbKeyChallengeModel;

import cylerel.activity.ibkey.IbKeyHostFragment;
import cylerel.push.PushManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class IbKeyChallengeHostFragment extends IbKeyHostFragment<IbKeyChallengeController, IbKeyChallengeModel> {
    private static final String ARGUMENTS = "cylerel.activity.ibkey.challenge.Arguments";
    private static final String PAYLOAD_QUERY_PARAM = "S";

    public static Bundle createBundle(Intent args) {
        Bundle b = new Bundle();
        b.putParcelable(ARGUMENTS, args);
        return b;
    }

    @Override
    public IbKeyChallengeController createController(Bundle savedInstanceState, int requestCode) {
        // The arguments must come from createBundle, since the Intent is dereferenced without a
        // check.
        Intent intent = (Intent)getArguments().getParcelable(ARGUMENTS);
        String seamlessAuthUrl;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            LOG.debug(getClass().getSimpleName() + ".createController(...) - Implicit intent - uri=" + uri);
            seamlessAuthUrl = getSeamlessAuthUrlFromDeepLink(uri);
        } else {
            seamlessAuthUrl = intent.getStringExtra("cylerel.auth.seamless.auth_url");
            LOG.debug(getClass().getSimpleName() + ".createController(...) - Explicit intent - seamlessAuthUrl=" + seamlessAuthUrl);
        }
        
        final IbKeyChallengeParams params;
        if (BaseUtils.isNotNull(seamlessAuthUrl)) {
            // A missing notification time falls back to the current wall-clock time in
            // milliseconds.
            long arrivalTime = intent.getLongExtra("cylerel.auth.seamless.notification_time", System.currentTimeMillis());
            // Seamless params carry no challenge, so their empty() reports true.
            params = new IbKeyChallengeParams(null).
                    seamlessAuthUrl(seamlessAuthUrl).
                    seamlessArrivalTime(arrivalTime);
        } else {
            String challenge = intent.getStringExtra("cylerel.auth.challenge");
            if (BaseUtils.isNotNull(challenge)) {
                params = new IbKeyChallengeParams(challenge).
                    verifier(intent.getStringExtra("cylerel.auth.verifier")).
                    allowRo(intent.getBooleanExtra("cylerel.form.login.ro", false)).
                    multipleSecondFactor(intent.getBooleanExtra("cylerel.auth.multiplesecondfactor", false));
            } else {
                params = new IbKeyChallengeParams(null).
                        contactUsPin(intent.getBooleanExtra("cylerel.auth.contact.us.pin", false));
            }
        }
        return new IbKeyChallengeController(savedInstanceState, this, requestCode, params);
    }

    private String getSeamlessAuthUrlFromDeepLink(Uri uri) {
        if (uri != null) {
            String payload = uri.getQueryParameter(PAYLOAD_QUERY_PARAM);
            if (payload != null) {
                // The query parameter holds URL-safe Base64 text; the decoded bytes are read as
                // UTF-8 JSON, and PushManager takes the auth URL from it.
                byte[] base64 = Base64.decode(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
                String string = new String(base64, StandardCharsets.UTF_8);
                JSONObject json = PushManager.parseJson(string);
                if (json != null) {
                    return PushManager.getAuthUrl(json);
                }
            }
        }
        // Reached when the URI, the parameter or the parsed JSON is null; a null from getAuthUrl
        // is returned directly without this log.
        LOG.err("Failed to extract seamlessAuthUrl from DeepLink. Uri=" + uri);
        return null;
    }
}
