package cylerel.activity.melneno.restapiwebapp.lens.settings;

import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity;

/**
 * Screen of a lens settings page.
 *
 * @param <F> type of the page fragment
 */
public abstract class BaseLensSettingsWebAppActivity<F extends BaseLensSettingsWebAppFragment<?>> extends RestWebAppActivity<F> {
}
