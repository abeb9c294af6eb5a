package cylerel.activity.ibkey.challenge;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key challenge (PIN) screen, named by the class provider.
 */
public class IbKeyChallengeActivity extends BaseActivity<BaseSubscription> {
}
