package cylerel.activity.melneno.restapiwebapp.news2;

import cylerel.impact.melneno.restapiwebapp.news2.ImpactNewsFragment;

/**
 * Page of the news web app in the standard build: the same news reader web app as the Impact
 * build's page, with the web-app data holder of its arguments.
 */
public class NewsFragment extends ImpactNewsFragment {

    @Override
    public String loggerName() {
        return "NewsFragment";
    }
}
