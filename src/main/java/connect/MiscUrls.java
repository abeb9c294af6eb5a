package connect;

import java.util.Map;

/**
 * The misc URLs the app gets from the URL delivery service (MiscUrlsAPI.updateMiscUrls).
 */
public class MiscUrls {
    /** Hears the outcome of one misc URLs update. */
    public interface IMiscUrlsCallback {
        /** The URLs received, alias to URL. */
        void onMiscUrls(Map<String, String> urls);

        /** The update is over and stored. */
        void onDone();

        /** The service could not be reached or refused. */
        void onRestFailed();
    }
}
