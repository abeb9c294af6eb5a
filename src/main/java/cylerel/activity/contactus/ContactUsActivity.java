package cylerel.activity.contactus;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The contact-us screen, named by the class provider.
 */
public class ContactUsActivity extends BaseActivity<BaseSubscription> {
}
