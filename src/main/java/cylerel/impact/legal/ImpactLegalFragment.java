package cylerel.impact.legal;

import cylerel.activity.melneno.restapiwebapp.disclosures.DisclosuresFragment;

/**
 * Page of the Impact legal screen: the legal disclosures web app.
 */
public class ImpactLegalFragment extends DisclosuresFragment {

    @Override
    public String loggerName() {
        return "ImpactLegalFragment";
    }
}
