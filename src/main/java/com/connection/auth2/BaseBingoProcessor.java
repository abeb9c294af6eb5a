package com.connection.auth2;

/** The second factor by security-code card (bingo card): the user enters the values at the indexes the server asks for. */
public abstract class BaseBingoProcessor extends BaseAuthProcessor {
}
