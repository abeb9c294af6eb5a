package com.connection.auth2;

/** The second factor by security-code card (bingo card): the user enters the values at the indexes the server asks for. */
public class BaseBingoProcessor extends BaseAuthProcessor {
    public BaseBingoProcessor(int authType, String challenge) {
        super(authType, challenge);
    }
}
