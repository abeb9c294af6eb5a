package com.connection.connect;

/** The kind of account a login is for. */
public enum UserType {
    PAID,
    FREE,
    DEMO
}
