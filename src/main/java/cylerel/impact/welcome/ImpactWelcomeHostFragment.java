package cylerel.impact.welcome;

import android.os.Bundle;

import com.ib.ibkey.model.WelcomeModel;

import cylerel.activity.ibkey.IbKeyHostFragment;

/**
 * Host fragment of ImpactWelcomeActivity: runs the welcome flow (ImpactWelcomeController), whose
 * one page is ImpactWelcomeFragment.
 */
public class ImpactWelcomeHostFragment extends IbKeyHostFragment<ImpactWelcomeController, WelcomeModel> {

    @Override
    public ImpactWelcomeController createController(Bundle savedInstanceState, int requestCode) {
        return new ImpactWelcomeController(savedInstanceState, this, requestCode);
    }
}
