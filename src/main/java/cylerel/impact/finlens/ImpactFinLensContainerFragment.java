/*
 * Supplies the fin-lens web app fragment as the child of the account-selector container, building
 * it from this container's own arguments.
 */
package cylerel.impact.finlens;

import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppFragment;
import cylerel.impact.lens.ImpactContainerForWebAppWithAccountSelector;

public class ImpactFinLensContainerFragment extends ImpactContainerForWebAppWithAccountSelector<FinLensWebAppFragment> {
    @Override
    public FinLensWebAppFragment createChildWebAppFragment() {
        return FinLensWebAppFragment.getFinLensFragmentInstance(getArguments());
    }
}
