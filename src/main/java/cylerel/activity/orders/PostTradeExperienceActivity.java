/*
 * Hosts a PostTradeExperienceFragment that receives the launching intent's extras as its
 * arguments; createIntent builds such an intent from a bundle. The subscription comes from the
 * fragment, created there if needed, and activity results pass through OrderActionsHelper's
 * exit-strategy handling before the base class sees them.
 */
package cylerel.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cylerel.activity.contractdetails2.OrderActionsHelper;
import cylerel.shared.activity.base.BaseSubscription;

public class PostTradeExperienceActivity extends BasePostTradeExperienceActivity<PostTradeExperienceFragment> {


    @Override
    public PostTradeExperienceFragment createFragment() {
        final PostTradeExperienceFragment fragment = new PostTradeExperienceFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static Intent createIntent(final Context context, final Bundle bundle) {
        Intent intent = new Intent(context, PostTradeExperienceActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public BaseSubscription getSubscription() {
        // The cast assumes createFragment produced the hosted fragment.
        return ((PostTradeExperienceFragment)fragment()).getOrCreateSubscription();
    }

    @Override
    public void onActivityResultGuarded(final int requestCode, final int resultCode, final Intent data) {
        OrderActionsHelper.processExitStrategyActivityResult(this, requestCode, resultCode, data);
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }
}
