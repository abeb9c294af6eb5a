package cylerel.activity.melneno.restapiwebapp.markets;

import cylerel.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

/**
 * Page of the markets web app (MarketsWebAppFragment) with its account chooser; the container's
 * arguments go on to the web app page.
 */
public class MarketsWebAppContainerFragment extends ContainerForWebAppWithAccountSelector<MarketsWebAppFragment> {

    @Override
    public MarketsWebAppFragment createChildWebAppFragment() {
        MarketsWebAppFragment fragment = new MarketsWebAppFragment();
        fragment.setArguments(getArguments());
        return fragment;
    }
}
