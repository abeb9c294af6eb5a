/*
 * Sends, and registers receivers for, one fixed action through LocalBroadcastManager, so the
 * signal stays inside the app process. The intent carries no extras, so a receiver learns only
 * that the action fired, and subclasses supply onReceive.
 */
package com.ib.ibkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class IbKeyReportingBroadcastReceiver extends BroadcastReceiver {

    private static final String REPORTING_ACTION = "cylerel.ibkey.REPORTING_ACTION";

    public static void sendBroadcast(Context context) {
        Intent intent = new Intent(REPORTING_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(REPORTING_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
}
