package cylerel.activity.melneno.restapiwebapp.lens.impact;

import android.content.Context;
import android.content.Intent;

import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensContainerFragment;
import cylerel.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppActivity;
import cylerel.shared.web.Lens;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Screen of the impact lens web app (IMPACT_LENS): the lens screen, at the page and with the
 * display rules of the intent's init data, which names the impact lens.
 */
public class ImpLensWebActivity extends FinLensWebAppActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ImpLensWebActivity.class);
    }

    @Override
    public FinLensContainerFragment createFragment() {
        RestWebAppDataHolder data = getIntent().getParcelableExtra("cylerel.activity.webapp.url.data");
        getIntent().putExtra("cylerel.activity.webapp.url.data", (data != null ? data : new RestWebAppDataHolder()).lensCodeName(Lens.IMPACT.codeName()));
        return super.createFragment();
    }
}
