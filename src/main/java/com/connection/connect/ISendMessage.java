package com.connection.connect;

/** Something the connection can send: it gives its own wire text. */
public interface ISendMessage {
    String toStream();
}
