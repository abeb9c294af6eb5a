package cylerel.global.homepage;

import cylerel.app.R;
import cylerel.impact.homepage.BaseImpactHomepageFragment;

/**
 * The Global Trader homepage: the Impact homepage under the root screen title.
 */
public final class GTHomepageFragment extends BaseImpactHomepageFragment {

    @Override
    public int getTitleView() {
        return R.layout.root_screen_title;
    }

    @Override
    public String loggerName() {
        return "GTHomepageFragment";
    }
}
