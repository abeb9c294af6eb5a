package com.ib.factory;

import AlvoVik.IPlatformAccessor;
import AlvoVik.KeyCallbackError;
import AlvoVik.PhoneType;

import android.app.Application;

import com.ib.ibkey.BaseIbKeyError;

import java.util.Map;

/**
 * What the IB Key module needs from the app: build facts, logging, the UI thread, push, and the
 * app's own IB Key pieces (platform accessor, error texts, phone type names, session data).
 */
public interface IKeyModuleFactory {
    boolean extLogEnabled();

    boolean isDailyOrDev();

    boolean isBeta();

    String getCountryCode();

    boolean whiteLabeled();

    IPlatformAccessor createPlatformAccessor();

    BaseIbKeyError createIbKeyError(KeyCallbackError error);

    String getPhoneTypeLocaleString(PhoneType phoneType);

    Application app();

    void startPushIfNeeded();

    /** Always posts the task to the UI thread. */
    void invokeInUIThread(Runnable task);

    /** Runs the task at once on the UI thread, otherwise posts it there. */
    void runInUIThread(Runnable task);

    byte[] securitySeed();

    String lastSdsaChallenge();

    void setSeamlessPassedTimestamp();

    /** Second-factor device names by device id. */
    Map getOrCreateAuthTokenNamesMap();

    void err(String msg, Throwable t);

    void warn(String msg);

    void warning(String msg);

    void log(String msg);

    void log(String msg, boolean show);

    void debug(String msg);
}
