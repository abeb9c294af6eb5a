/*
 * Concrete homepage fragment that adds the root screen title layout and its own logger name to the
 * base.
 */
package cylerel.impact.homepage;

import cylerel.app.R;

public final class ImpactHomepageFragment extends BaseImpactHomepageFragment {

    @Override
    public int getTitleView() {
        return R.layout.root_screen_title;
    }

    @Override
    public String loggerName() {
        return "ImpactHomepageFragment";
    }
}
