package com.connection.auth2;

/** Lets the user pick which of several second-factor devices to use. */
public abstract class BaseAuthTokenSelectProcessor extends BaseAuthProcessor {
    protected BaseAuthTokenSelectProcessor(int authType, String challenge) {
        super(authType, challenge);
    }
}
