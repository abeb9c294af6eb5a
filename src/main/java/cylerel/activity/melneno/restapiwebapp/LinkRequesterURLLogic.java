package cylerel.activity.melneno.restapiwebapp;

import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppDescriptor;
import melneno.RestWebAppType;

/**
 * URL logic of a web app registered in the server config: its base URL and SSO setting come from
 * the RestWebAppDescriptor of its type.
 */
public class LinkRequesterURLLogic extends RestWebAppUrlLogic {
    public final RestWebAppType m_type;

    public LinkRequesterURLLogic(IRestWebappProvider provider, RestWebAppType type) {
        this(provider, type, null);
    }

    protected LinkRequesterURLLogic(IRestWebappProvider provider, RestWebAppType type, RestWebAppDataHolder initData) {
        super(initData, provider);
        m_type = type;
    }

    public RestWebAppType type() {
        return m_type;
    }

    /**
     * A copy of the descriptor's data, or null when the web app is not registered.
     */
    @Override
    public RestWebAppDataHolder sourceInitData() {
        RestWebAppDescriptor descriptor = RestWebAppDescriptor.byType(m_type);
        return descriptor != null ? descriptor.restWebAppDataHolder().clone() : null;
    }
}
