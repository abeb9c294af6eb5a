package cylerel.impact.melneno.restapiwebapp.news2;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * URL logic of the news reader web app (NEWS_READER): the registered web app with the page's init
 * data.
 */
public class NewsURLLogic extends CombinatorLinkRequesterURLLogic {

    public NewsURLLogic(IRestWebappProvider provider, RestWebAppDataHolder initData) {
        super(provider, RestWebAppType.NEWS_READER, initData);
    }
}
