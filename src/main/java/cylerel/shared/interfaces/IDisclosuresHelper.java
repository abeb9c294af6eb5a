package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the disclosures Intent from the given relative url and extra params; the caller starts it.
 */
public interface IDisclosuresHelper {
    Intent getStartIntent(Context context, String relUrl, String extraParams);
}
