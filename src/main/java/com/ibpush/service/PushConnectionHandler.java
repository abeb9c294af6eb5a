package com.ibpush.service;

/**
 * The app's handler of the IB push connection, which the app object owns and hands out through
 * ITwsApp.pushHandler().
 */
public class PushConnectionHandler {
}
