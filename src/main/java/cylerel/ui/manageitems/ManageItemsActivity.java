package cylerel.ui.manageitems;

import android.app.Activity;
import android.content.Intent;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The screen where the user orders a list of items and picks which of them show (e.g. the
 * portfolio ribbon metrics), for the items stored under a key.
 */
public class ManageItemsActivity extends BaseActivity<BaseSubscription> {

    /** Extra: the key the items are stored under. */
    public static final String ITEMS_KEY = "cylerel.manageitems.key";
    /** Extra: whether the user may also hide items, not only order them. */
    public static final String ALLOW_VISIBILITY = "cylerel.manageitems.allow_visibility";

    public static void start(Activity activity, String itemsKey, boolean allowVisibility) {
        final Intent intent = new Intent(activity, ManageItemsActivity.class);
        intent.putExtra(ITEMS_KEY, itemsKey);
        intent.putExtra(ALLOW_VISIBILITY, allowVisibility);
        activity.startActivity(intent);
    }
}
