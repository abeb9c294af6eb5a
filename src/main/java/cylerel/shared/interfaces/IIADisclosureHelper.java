/*
 * Starts a disclosure screen from a FragmentActivity, passing along a source string.
 */
package cylerel.shared.interfaces;

import androidx.fragment.app.FragmentActivity;

public interface IIADisclosureHelper {
    void startActivity(FragmentActivity context, String source);
}
