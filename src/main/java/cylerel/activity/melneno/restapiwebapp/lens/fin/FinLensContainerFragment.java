package cylerel.activity.melneno.restapiwebapp.lens.fin;

import cylerel.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

/**
 * A lens web app (FinLensWebAppFragment) with its account chooser, as the portfolio's FIN_LENS
 * page and the lens screens show it; the container's arguments go on to the web app page.
 */
public class FinLensContainerFragment extends LensWebAppContainerWithAccountSelector<FinLensWebAppFragment> {

    @Override
    public FinLensWebAppFragment createChildWebAppFragment() {
        return FinLensWebAppFragment.getFinLensFragmentInstance(getArguments());
    }
}
