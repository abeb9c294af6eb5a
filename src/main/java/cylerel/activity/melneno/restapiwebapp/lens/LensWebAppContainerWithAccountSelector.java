/*
 * Account-selector container for lens web-app fragments. Its only change is reading the chooser
 * flag from the fragment arguments.
 */
package cylerel.activity.melneno.restapiwebapp.lens;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public abstract class LensWebAppContainerWithAccountSelector<ChildFragmentType extends RestWebAppFragment> extends ContainerForWebAppWithAccountSelector<ChildFragmentType> {

    // account chooser is enabled unless the arguments turn it off
    @Override public boolean accountChooserEnabled() {
        // requireArguments throws IllegalStateException when the fragment has no arguments at all.
        return requireArguments().getBoolean("cylerel.account.chooser_enabled", true);
    }
}
