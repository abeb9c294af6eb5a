/*
 * Activity that may always be shown and hosts a new IbKeyHelpHostFragment made by
 * createHostFragment.
 */
package cylerel.activity.ibkey.challenge;

import cylerel.activity.ibkey.IbKeyActivity;

/**
 * IbKeyActivity for {@link IbKeyHelpFragment}
 */
public class IbKeyHelpActivity extends IbKeyActivity<IbKeyHelpHostFragment> {
    @Override
    public boolean allowedToShow() {
        return true;
    }

    @Override
    public IbKeyHelpHostFragment createHostFragment() {
        return new IbKeyHelpHostFragment();
    }
}
