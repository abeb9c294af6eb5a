package cylerel.activity.melneno.restapiwebapp.lens.fin;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;

/**
 * Screen of the financial lens web app: a FinLensContainerFragment with the intent extras (page,
 * display rules, account chooser) as its arguments.
 */
public class FinLensWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<FinLensContainerFragment> {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, FinLensWebAppActivity.class);
    }

    @Override
    public FinLensContainerFragment createFragment() {
        FinLensContainerFragment fragment = new FinLensContainerFragment();
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new android.os.Bundle());
        return fragment;
    }
}
