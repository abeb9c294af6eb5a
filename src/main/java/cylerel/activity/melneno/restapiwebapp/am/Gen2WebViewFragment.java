package cylerel.activity.melneno.restapiwebapp.am;

import cylerel.activity.melneno.restapiwebapp.Gen2BaseWebAppProcessor;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.WebAppType;

/**
 * Page of a web app whose URL comes ready in the RestWebAppDataHolder under
 * "cylerel.activity.webapp.url.data" (e.g. after the SSO of a Gen2WebViewFragmentContainer); its
 * processor makes the page-loaded injections, to which pages add their own.
 */
public class Gen2WebViewFragment extends RestWebAppFragment<Gen2WebViewSubscription> {

    /**
     * The processor of this page's WebView; pages extend it to add their own injections.
     */
    public class Gen2WebappProcessor extends Gen2BaseWebAppProcessor {
        public Gen2WebappProcessor() {
            super(Gen2WebViewFragment.this);
        }
    }

    @Override
    public Gen2WebViewSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new Gen2WebViewSubscription(key, webAppInitData);
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer_SSO_JSI;
    }

    @Override
    public Gen2BaseWebAppProcessor createWebDrivenWebAppProcessor() {
        return new Gen2WebappProcessor();
    }

    @Override
    public String loggerName() {
        return "Gen2WebViewFragment";
    }
}
