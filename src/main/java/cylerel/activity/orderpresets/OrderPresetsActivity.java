/*
 * Activity whose onCreateGuarded does nothing and which keeps the navigation menu hidden.
 */
package cylerel.activity.orderpresets;

import android.os.Bundle;

import cylerel.activity.base.BaseActivity;

public class OrderPresetsActivity extends BaseActivity {

    @Override
    public void onCreateGuarded(Bundle bundle) {
    }

    @Override public boolean allowShowNavMenu() {
        return false;
    }
}
