/*
 * Declares a single call that starts an activity from a context for the given user name.
 */
package cylerel.shared.interfaces;

import android.content.Context;

public interface ICQELoginMessageHelper {
    void startActivity(Context context, String userName);
}
