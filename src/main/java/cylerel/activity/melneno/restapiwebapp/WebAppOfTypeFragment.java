package cylerel.activity.melneno.restapiwebapp;

import android.os.Bundle;

import com.connection.util.BaseUtils;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlLogic;

import melneno.RestWebAppType;

/**
 * Page of the registered web app of the type that the arguments name (TYPE_KEY), after SSO, for
 * the init data under WEB_APP_DATA_KEY (contract, trade, title).
 */
public class WebAppOfTypeFragment extends RestWebAppFragment<WebAppOfTypeFragment.WebAppOfTypeSubscription> {
    public static final String TYPE_KEY = "cylerel.activity.webapp.type";

    /**
     * Arguments for the web app of the type with the init data.
     */
    public static Bundle createArguments(RestWebAppType type, RestWebAppDataHolder initData) {
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, type.name());
        args.putParcelable(WEB_APP_DATA_KEY, initData);
        return args;
    }

    @Override
    public WebAppOfTypeSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new WebAppOfTypeSubscription(key, webAppInitData, RestWebAppType.valueOf(requireArguments().getString(TYPE_KEY)));
    }

    @Override
    public String loggerName() {
        return "WebAppOfTypeFragment";
    }

    /**
     * Loads the web app of the type; the trade's company, execution and allocation go into the URL
     * when the init data has them.
     */
    public static class WebAppOfTypeSubscription extends RestWebAppSubscription {
        public final RestWebAppType m_type;

        public WebAppOfTypeSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData, RestWebAppType type) {
            super(key, initData);
            m_type = type;
        }

        @Override
        public RestWebAppUrlLogic newLogicInstance() {
            return new CombinatorLinkRequesterURLLogic(this, m_type, webAppInitData()) {
                @Override
                public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParamsHolder) throws URLComposeException {
                    StringBuilder sb = super.composeURL(ssoParamsHolder);
                    RestWebAppDataHolder data = m_webAppInitData;
                    if (data != null) {
                        appendIfSet(sb, "companyName", data.companyName());
                        appendIfSet(sb, "tradeExecId", data.tradeExecId());
                        appendIfSet(sb, "accountAllocationId", data.accountAllocationId());
                    }
                    return sb;
                }

                @Override
                public boolean addSourceParam() {
                    // the feedback web app always takes the source parameter
                    return m_type == RestWebAppType.CES_and_RATING2;
                }
            };
        }

        private static void appendIfSet(StringBuilder sb, String name, String value) {
            if (BaseUtils.isNotNull(value)) {
                BaseUrlLogic.appendParamWithEncodeValue(sb, name, value);
            }
        }

        @Override
        public String loggerName() {
            return "WebAppOfTypeSubscription";
        }
    }
}
