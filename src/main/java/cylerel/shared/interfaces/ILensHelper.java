/*
 * Builds start Intents for two lens screens, FinLens and ImpLens. Each has a main variant and a
 * settings variant, and the caller launches them.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ILensHelper {
    Intent getFinLensStartIntent(Context ctx);

    Intent getFinLensSettingStartIntent(Context ctx);

    Intent getImpLensStartIntent(Context ctx);

    Intent getImpLensSettingStartIntent(Context ctx);
}
