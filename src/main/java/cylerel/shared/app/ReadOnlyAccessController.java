package cylerel.shared.app;

import cylerel.shared.interfaces.SharedFactory;

import login.UserCredentials;

/**
 * Switches a read-only session to read-write: the paid user logs in again with the validated
 * credentials.
 */
public class ReadOnlyAccessController {

    public void switchToRwMode(UserCredentials credentials) {
        SharedFactory.doPaidLogin(credentials);
    }
}
