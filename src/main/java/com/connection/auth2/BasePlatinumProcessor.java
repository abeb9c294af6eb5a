package com.connection.auth2;

/** The second factor by a challenge/response device (platinum card or IB Key): the user enters the device's response to the challenge. */
public abstract class BasePlatinumProcessor extends BaseAuthProcessor {
}
