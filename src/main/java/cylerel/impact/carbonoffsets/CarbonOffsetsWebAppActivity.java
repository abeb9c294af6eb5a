package cylerel.impact.carbonoffsets;

import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;

/**
 * The carbon offsets screen (Impact builds): the CARBON_OFFSETS web app at the relative URL of the
 * RestWebAppDataHolder under "cylerel.activity.webapp.url.data".
 */
public class CarbonOffsetsWebAppActivity extends RestWebAppActivity<CarbonOffsetsWebAppFragment> {

    @Override
    public CarbonOffsetsWebAppFragment createFragment() {
        CarbonOffsetsWebAppFragment fragment = new CarbonOffsetsWebAppFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
