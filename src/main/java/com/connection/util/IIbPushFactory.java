package com.connection.util;

/** What the IB push connection needs from the app: the token security and its log setting. */
public interface IIbPushFactory {
    /** Null while the app has no client yet. */
    ISecurityProvider securityProvider();

    /** Whether the push connection logs in detail. */
    boolean isExtendedLogAllowed();
}
