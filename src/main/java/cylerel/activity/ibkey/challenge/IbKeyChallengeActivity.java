package cylerel.activity.ibkey.challenge;

import android.content.Intent;

import cylerel.activity.ibkey.IbKeyActivity;

/**
 * The IB Key challenge (PIN) screen, named by the class provider; its launching intent (extras or
 * a seamless-auth deep link) becomes the host fragment's arguments.
 */
public class IbKeyChallengeActivity extends IbKeyActivity<IbKeyChallengeHostFragment> {
    @Override
    public IbKeyChallengeHostFragment createHostFragment() {
        IbKeyChallengeHostFragment host = new IbKeyChallengeHostFragment();
        host.setArguments(IbKeyChallengeHostFragment.createBundle(new Intent(getIntent())));
        return host;
    }
}
