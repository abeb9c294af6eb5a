package cylerel.impact.explore;

import cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;

/**
 * The Impact explore screen: the impact lens web app at the relative URL of the intent's init
 * data (tws://idb/{page}).
 */
public class ExploreWebAppActivity extends ImpLensWebActivity {
}
