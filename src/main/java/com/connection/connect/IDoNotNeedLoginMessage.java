package com.connection.connect;

/** Marks a message that may go to the server before the login has completed. */
public interface IDoNotNeedLoginMessage {
}
