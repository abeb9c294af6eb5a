package com.connection.dumper;

/** A named worker thread of the app, so that a thread dump shows what it is for. */
public class ThreadDumpable extends Thread {
    public ThreadDumpable(Runnable target, String name) {
        super(target, name);
    }
}
