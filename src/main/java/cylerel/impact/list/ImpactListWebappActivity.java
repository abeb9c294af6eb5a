package cylerel.impact.list;

import cylerel.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;

/**
 * The Impact lists screen: the impact lens web app at the popularLists page of the intent's init
 * data, with the account chooser that the intent turns off.
 */
public class ImpactListWebappActivity extends ImpLensWebActivity {
}
