/*
 * Caches scanner metadata per request in a concurrent map, so repeated requests for an equal key
 * are answered without a network call. On a miss, `requestSelvetroMetadata` sends a GET to the
 * metadata endpoint with the request encoded as query parameters. It parses the JSON reply into a
 * `SelvetroMetadata`, stores it, and then hands it to the caller's callback. Parse errors and
 * request failures go to `callback.fail` and store nothing, so the next call for that key tries
 * again. `cleanup` empties the cache.
 */
package selvetro;

import com.connection.util.ILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CoreSettings;
import utils.ICallback;
import utils.NamedLogger;

public class SelvetroManager {
    public static final SelvetroManager s_instance = new SelvetroManager();

    public final String SELVETRO_URL_COMMON = "tws.proxy/hmds/scanner/";
    public final String METADATA_ENDPOINT = SELVETRO_URL_COMMON + "predefinedMetaData";
    public final ILog s_logger = new NamedLogger("SelvetroManager");
    /**
     * Keyed by `SelvetroMetadata.Request`, so a hit needs an equal request object. Two callers
     * that miss at the same moment each send a request, and the later reply overwrites the earlier
     * entry.
     */
    public final Map m_metadataMap = new ConcurrentHashMap();

    public void requestSelvetroMetadata(final SelvetroMetadata.Request request, final ICallback callback) {
        final SelvetroMetadata selvetroMetadata = (SelvetroMetadata) m_metadataMap.get(request);
        if (selvetroMetadata != null) {
            callback.done(selvetroMetadata);
        } else {
            CoreSettings.requestRestFulService(METADATA_ENDPOINT, null, "GET", null, request.encodeToMap(), new ICallback<String>() {

                @Override
                public void done(String response) {
                    s_logger.log(".requestScannersMetadata done. Response" + response);
                    try {
                        final JSONObject json = new JSONObject(response);
                        final SelvetroMetadata metadata = new SelvetroMetadata(json);
                        // Stored before the callback runs, so a callback that requests the same
                        // key again gets the cached value.
                        m_metadataMap.put(request, metadata);
                        callback.done(metadata);
                    } catch (JSONException e) {
                        callback.fail("Failed to parse response. Cause:" + e.getMessage() + "\nResponse:" + response);
                        s_logger.err("Failed to parse response. Cause:" + e.getMessage());
                    }
                }

                @Override
                public void fail(String cause) {
                    s_logger.err(".requestScannersMetadata request failed: " + cause);
                    callback.fail(cause);
                }

            });
        }
    }


    public void cleanup() {
        m_metadataMap.clear();
    }

    public static SelvetroManager getInstance() {
        return s_instance;
    }
}
