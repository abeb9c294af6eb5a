package melneno;

import com.connection.util.BaseUtils;

import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.RestWebAppDataHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.S;

public class RestWebAppDescriptor {
    /**
     * Keyed by type, so a later descriptor of the same type replaces an earlier one.
     */
    public static final Map<RestWebAppType, RestWebAppDescriptor> s_allRestWebApps = new HashMap<>();

    /**
     * Copy-on-write lets notifyListeners iterate while listeners are added or removed, including
     * from inside a running listener.
     */
    public static final List<Runnable> s_listeners = new CopyOnWriteArrayList<>();

    /**
     * Will return <code>null</code> if the web application by the type is not found.
     *
     * @param type of the application, see {@link RestWebAppType}  for possible values
     * @return web application representation to obtain application-specific information from
     */
    public static RestWebAppDescriptor byType(RestWebAppType type) {
        RestWebAppDescriptor descriptor = s_allRestWebApps.get(type);
        if (descriptor == null) {
            S.log("RestWebAppDescriptor.byType webapp descriptor for type " + type.codeName() + " not found");
        }
        return descriptor;
    }

    /**
     * Creates web apps descriptors collection from the input JSON string with the application configs.<br/>
     * Removes previously available descriptors if any and replaces with passed.<br/>
     * Fires events about the descriptors created.
     *
     * @param json JSON string with app configs
     */
    @SneakyThrows
    public static void createDescriptors(String json) {
        JSONObject jsonObj =  new JSONObject(json);
        JSONArray webAppsArray = jsonObj.optJSONArray("webapps");
        // The previous set is cleared only when a webapps array is present; a config without one
        // keeps the old descriptors.
        if (webAppsArray != null) {
            cleanup();
            for (int i = 0; i < webAppsArray.length(); ++i) {
                JSONObject webApp = webAppsArray.optJSONObject(i);
                // Array elements that are not JSON objects are skipped.
                if (webApp != null) {
                    String typeCode = webApp.optString("type");
                    RestWebAppType type = RestWebAppType.byCodeName(typeCode);
                    // Entries whose type code matches no known code name, or matches "unknown",
                    // are skipped and keep no descriptor.
                    if (type == RestWebAppType.UNKNOWN) {
                        S.log("RestWebAppDescriptor.createDescriptors unknown webapp type: " + typeCode);
                        continue;
                    }
                    String baseUri = webApp.optString("url");
                    // An entry without a url is skipped.
                    if (BaseUtils.isNull(baseUri)) {
                        S.log("RestWebAppDescriptor.createDescriptors no URI for webapp : " + typeCode);
                        continue;
                    }
                    // SSO stays on only when "sso" is explicitly true; a missing or false flag
                    // sets skipSsoAuthentication.
                    RestWebAppDataHolder webAppData = new RestWebAppDataHolder()
                            .baseUrl(baseUri)
                            .relUrl(null)
                            .skipSsoAuthentication(!webApp.optBoolean("sso"))
                            ;
                    // A second entry of the same type overwrites the first, so the last one in the
                    // array wins.
                    createDescriptor(type, webAppData);
                }
            }
        } else {
            S.err("HomepageSubscription.setupURL No webapps section found in columns config file");
        }
        // Listeners are notified on the UI thread after every call, even when no webapps section
        // was found.
        BaseUIUtil.invokeInUiThreadIfNeeded(RestWebAppDescriptor::notifyListeners);
    }

    /**
     * Creates single descriptor of some application by its type. Memorizes the created descriptor but does not notify
     * about that.
     *
     * @param type app type, see {@link RestWebAppType}
     * @param webAppData data to initialize the descriptor with
     * @return new descriptor
     */
    public static RestWebAppDescriptor createDescriptor(RestWebAppType type, RestWebAppDataHolder webAppData) {
        // Neither clears the other descriptors nor notifies; callers outside createDescriptors
        // must call notifyListeners themselves.
        RestWebAppDescriptor descriptor = new RestWebAppDescriptor(type, webAppData);
        s_allRestWebApps.put(type, descriptor);
        return descriptor;
    }

    public static void cleanup() {
        s_allRestWebApps.clear();
    }

    public final RestWebAppType m_type;
    public final RestWebAppDataHolder m_webAppData;

    public RestWebAppDescriptor(RestWebAppType type, RestWebAppDataHolder webAppData) {
        m_type = type;
        m_webAppData = webAppData;
    }

    /**
     * Registers a listener for app descriptors creation event: triggered when new available application descriptors
     * become available.
     *
     * @param listener Runnable to start on the event fire
     */
    public static void addListener(Runnable listener) {
        List<Runnable> listeners = s_listeners;
        // A listener already present is not added again, so it runs once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregisters a listener for the event about the new applications descriptors become available
     * @see RestWebAppDescriptor#addListener(Runnable)
     *
     * @param listener Runnable to be removed from the listeners
     */
    public static void removeListener(Runnable listener) {
        s_listeners.remove(listener);
    }

    /**
     * Fires the event about the new applications descriptors become available
     * @see RestWebAppDescriptor#addListener(Runnable)
     */
    public static void notifyListeners() {
        // Listeners run on the calling thread in registration order.
        for (Runnable listener : s_listeners) {
            listener.run();
        }
    }

    /**
     * Exposes web apps data holder of this descriptor
     * @see RestWebAppDataHolder
     *
     * @return data holder
     */
    public RestWebAppDataHolder restWebAppDataHolder() {
        return m_webAppData;
    }
}
