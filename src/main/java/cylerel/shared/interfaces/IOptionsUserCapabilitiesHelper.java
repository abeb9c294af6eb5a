/*
 * A single no-argument trigger that requests options permissions, selecting an account first when
 * needed.
 */
package cylerel.shared.interfaces;

public interface IOptionsUserCapabilitiesHelper {

    void requestOptionsPermissionsWithAccountSelectionIfNeeded();
}
