package cylerel.impact.fyi;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact notifications screen (FYI, bulletins, push messages by the extra
 * "cylerel.fyi.notification_mode"). Its content is not part of this slice; it opens empty.
 */
public class ImpactNotificationActivity extends BaseActivity<BaseSubscription> {
}
