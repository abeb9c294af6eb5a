/*
 * A minimal contract for helpers that build one start Intent from a context; IUserVoiceHelper
 * extends it.
 */
package cylerel.shared.interfaces;

import android.content.Context;
import android.content.Intent;

public interface ISimpleStartHelper {
    Intent getStartIntent(Context context);
}
