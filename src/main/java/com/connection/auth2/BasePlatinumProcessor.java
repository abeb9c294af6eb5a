package com.connection.auth2;

/** The second factor by a challenge/response device (platinum card or IB Key): the user enters the device's response to the challenge. */
public class BasePlatinumProcessor extends BaseAuthProcessor {
    public BasePlatinumProcessor(int authType, String challenge) {
        super(authType, challenge);
    }
}
