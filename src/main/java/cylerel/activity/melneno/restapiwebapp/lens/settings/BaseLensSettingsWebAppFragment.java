package cylerel.activity.melneno.restapiwebapp.lens.settings;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.web.Lens;

/**
 * Page of a lens settings web app.
 *
 * @param <S> type of the subscription
 */
public abstract class BaseLensSettingsWebAppFragment<S extends BaseLensSettingsWebAppSubscription> extends RestWebAppFragment<S> {

    /**
     * The lens the init data names; the financial lens when it names none.
     */
    public Lens getCurrentLens() {
        Lens lens = Lens.byCodeName(webAppInitData().lensCodeName());
        return lens != null ? lens : Lens.FIN;
    }
}
