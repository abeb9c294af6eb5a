package com.connection.auth2;

/** Drives one second-factor exchange of a login: it takes what the user enters and sends it to the server. */
public abstract class BaseAuthProcessor {
}
