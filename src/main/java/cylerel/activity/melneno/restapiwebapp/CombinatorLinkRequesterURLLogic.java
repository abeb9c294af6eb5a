package cylerel.activity.melneno.restapiwebapp;

import com.connection.util.BaseUtils;

import cylerel.shared.web.RestWebAppDataHolder;

/**
 * URL logic that combines the registered web app of a type (base URL, SSO setting) with the init
 * data of the screen (page, title, contract, query ...); a base URL in the init data wins. The
 * usual app parameters (language, theme, time zone, environment, client, convert/deposit, sharing
 * and leaf support) are on.
 */
public class CombinatorLinkRequesterURLLogic extends LinkRequesterURLLogic {

    public CombinatorLinkRequesterURLLogic(IRestWebappProvider provider, melneno.RestWebAppType type, RestWebAppDataHolder initData) {
        super(provider, type, initData);
    }

    @Override
    public RestWebAppDataHolder sourceInitData() {
        RestWebAppDataHolder registered = super.sourceInitData();
        RestWebAppDataHolder initData = m_webAppInitData;
        if (initData == null) {
            return registered;
        }
        RestWebAppDataHolder result = initData.clone();
        if (registered != null) {
            if (BaseUtils.isNull(result.baseUrl())) {
                result.baseUrl(registered.baseUrl());
            }
            result.skipSsoAuthentication(result.skipSsoAuthentication() || registered.skipSsoAuthentication());
        }
        return BaseUtils.isNotNull(result.baseUrl()) ? result : null;
    }

    @Override
    public boolean addLanguage() {
        return true;
    }

    @Override
    public boolean addTheme() {
        return true;
    }

    @Override
    public boolean addTimeZone() {
        return true;
    }

    @Override
    public boolean addEnvironment() {
        return true;
    }

    @Override
    public boolean addClientInfo() {
        return true;
    }

    @Override
    public boolean addConvertAndDepositSupport() {
        return true;
    }

    @Override
    public boolean addSharingSupports() {
        return true;
    }

    @Override
    public boolean addLeafSupports() {
        return true;
    }
}
