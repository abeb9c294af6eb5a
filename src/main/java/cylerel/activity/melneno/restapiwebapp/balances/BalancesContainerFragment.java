/*
 * Supplies the balances web-app fragment as the child of an account-selector container.
 */
package cylerel.activity.melneno.restapiwebapp.balances;

import cylerel.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

/**
 * Container for Balances webapp (IServer_AccountSupport_SSO_JSI) and AccountChoicer
 */
public class BalancesContainerFragment extends ContainerForWebAppWithAccountSelector<BalancesWebAppFragment> {

    @Override
    public BalancesWebAppFragment createChildWebAppFragment() {
        // The child is built from this container's own arguments, which the activity fills from
        // its intent extras.
        return BalancesWebAppFragment.getInstance(getArguments());
    }

    @Override
    public long accountChooserAllocations() {
        return 4L;
    }
}
