package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Builds an Intent for the given container id; the caller starts it.
 */
public interface IDiscoverHelper {
    Intent getStartIntent(Context context, String containerId);
}
