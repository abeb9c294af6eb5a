/*
 * Launches the fin-lens screen by pointing an intent at this activity, which then creates the
 * container fragment for the page.
 */
package cylerel.impact.finlens;

import android.content.Context;
import android.content.Intent;

import cylerel.impact.lens.imp.ImpactImpLensWebAppActivity;

public class ImpactFinLensWebAppActivity extends ImpactImpLensWebAppActivity<ImpactFinLensContainerFragment> {
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ImpactFinLensWebAppActivity.class);
    }

    @Override
    public ImpactFinLensContainerFragment createFragment() {
        ImpactFinLensContainerFragment fragment = new ImpactFinLensContainerFragment();
        // The intent extras become the container's arguments, which the container in turn hands to
        // its child web app fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
