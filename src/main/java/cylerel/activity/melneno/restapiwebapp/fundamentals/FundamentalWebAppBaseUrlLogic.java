/*
 * Adds trading-ineligibility reasons and the conid to the REST web-app URL building, both taken
 * from the init data when the object is built. The reasons array is joined into one string with
 * the FIX field separator. composeURL lets the superclass build the URL first and then appends
 * that string as an encoded "nt" parameter when reasons were given. Subclasses also inherit an
 * originator flag fixed to true and a conid override that returns the stored value.
 */
package cylerel.activity.melneno.restapiwebapp.fundamentals;

import android.text.TextUtils;

import com.connection.fix.FixUtils;

import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.web.RestWebAppDataHolder;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlLogic;

public abstract class FundamentalWebAppBaseUrlLogic extends RestWebAppUrlLogic {
    public final String    m_tradingIneligibilityReasons;
    public final Integer   m_conid;

    public FundamentalWebAppBaseUrlLogic(RestWebAppDataHolder webAppInitData, RestWebAppUrlLogic.IRestWebappProvider provider) {
        super(webAppInitData, provider);
        String[] tradingIneligibilityReasons = webAppInitData.tradingIneligibilityReasons();
        // A null array stays null, so composeURL adds no "nt" parameter. An empty array joins to
        // an empty string, which is not null, so "nt" is still appended with an empty value.
        m_tradingIneligibilityReasons = (tradingIneligibilityReasons == null) ? null : TextUtils.join(FixUtils.FLD_SEP, tradingIneligibilityReasons);
        m_conid = webAppInitData.conid();
    }

    @Override
    public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoResponseParamsHolder) throws RestWebAppUrlLogic.URLComposeException {
        // The superclass builds the base URL first, so "nt" lands after every parameter it added.
        StringBuilder sb = super.composeURL(ssoResponseParamsHolder);
        if (m_tradingIneligibilityReasons != null) {
            BaseUrlLogic.appendParamWithEncodeValue(sb, "nt", m_tradingIneligibilityReasons);
        }
        return sb;
    }

    @Override public boolean addOriginator() { return true; }

    @Override public Integer conid() { return m_conid; }
}
