/*
 * Calendar section of contract details built as a REST web-app section. The wrapper only overrides
 * subscription creation; its subscription in turn overrides URL logic so each composed URL carries
 * an extra showbuttons=true parameter and the account option turned on. Control runs
 * createSubscription, then createUrlLogic, then composeURL on the anonymous logic, which extends
 * the base composition.
 */
package cylerel.activity.contractdetails2;

import android.view.ViewGroup;

import contract.ContractInfo;

import control.Record;

import cylerel.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSectionWrapper;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.persistent.CdSectionWrapperId;
import cylerel.shared.web.RestWebAppDataHolder;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlLogic;

/**
 * Calendar section web wrapper
 */
public class CalendarWebAppCdSectionWrapper extends RestWebAppSectionWrapper {

    public CalendarWebAppCdSectionWrapper(CdSectionWrapperId id, ViewGroup root, ICdSectionHelper helper, ContractInfo contractInfo, int layout) {
        super(id, root, helper, contractInfo, layout);
    }

    @Override
    public CalendarWebAppCdSectionSubscription createSubscription(CdSectionWrapperId sectionId, boolean sectionExpanded, Record rec) {
        return new CalendarWebAppCdSectionSubscription(sectionId, sectionExpanded, rec);
    }

    public static class CalendarWebAppCdSectionSubscription extends RestWebAppSectionSubscription {

        /**
         * Query parameter name appended with value true to each URL this section composes.
         */
        public static String SHOW_BUTTONS_PARAM = "showbuttons";

        public CalendarWebAppCdSectionSubscription(CdSectionWrapperId sectionId, boolean sectionExpanded, Record rec) {
            super(sectionId, sectionExpanded, rec);
        }

        @Override
        public RestWebAppSectionURLLogic createUrlLogic(RestWebAppDataHolder urlHolder) {
            return new RestWebAppSectionURLLogic(urlHolder, this) {

                @Override
                public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoResponseParamsHolder ssoParamsHolder) throws RestWebAppUrlLogic.URLComposeException {
                    // The base URL is built first and the parameter appended after it; a
                    // URLComposeException from the base composition propagates unchanged.
                    StringBuilder sb = super.composeURL(ssoParamsHolder);
                    BaseUrlLogic.appendParam(sb, SHOW_BUTTONS_PARAM, Boolean.TRUE);
                    return sb;
                }

                @Override
                public boolean addAccount() {
                    // Returning true turns on the base URL logic's account option for this
                    // section.
                    return true;
                }
            };
        }

        @Override
        public String loggerName() {
            return "CalendarWebAppCdSectionSubscription";
        }
    }
}
