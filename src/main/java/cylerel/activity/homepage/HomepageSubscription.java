package cylerel.activity.homepage;

import cylerel.activity.crypto.IHomePageNavigationActivity;
import cylerel.activity.melneno.IWebDrivenContextProvider;
import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.RestWebAppType;

/**
 * Loads the homepage web app (the "home" web app of the web-app descriptors) for the homepage
 * screen, and passes the screen's requests on to it.
 */
public class HomepageSubscription extends RestWebAppSubscription {

    public HomepageSubscription(BaseSubscription.SubscriptionKey key) {
        super(key, null);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.HOMEPAGE, webAppInitData()) {
        };
    }

    /**
     * Asks the web app to scroll to the section: {"action":"scroll_to_section","data":{"section":key}}.
     * Nothing is sent while no screen shows the web app.
     */
    public void scrollToSection(IHomePageNavigationActivity.HomepageSection section) {
        final IWebDrivenContextProvider contextProvider = contextProvider();
        if (contextProvider == null) {
            logger().err(".scrollToSection: no web app to scroll, section=" + section);
            return;
        }
        try {
            final JSONObject json = new JSONObject()
                    .put("action", "scroll_to_section")
                    .put("data", new JSONObject().put("section", section.key()));
            contextProvider.sendToWebApp(json.toString());
        } catch (JSONException e) {
            logger().err(".scrollToSection: can't create the message for section " + section, e);
        }
    }

    @Override
    public String loggerName() {
        return "HomepageSubscription";
    }
}
