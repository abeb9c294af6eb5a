package com.ib.factory;

/** Settings the IB Key module reads from the app. */
public interface IKeyConfig {
    /** False on the internal network, where the internal IB Key server is used. */
    boolean isPublicNetwork();

    /** Use the QA IB Key server on the public network. */
    boolean isIbKeyQaMode();

    boolean extendedLog();

    /** Seconds every IB Key action waits before it runs, to simulate a slow server; 0 for none. */
    int ibKeySleep();
}
