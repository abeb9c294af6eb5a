/*
 * Keeps each "do not show again" choice as a boolean in a private SharedPreferences file, keyed by
 * the dialog's id as text. An int id and its decimal string share one entry, so 42 and "42" read
 * and write the same choice.
 */
package cylerel.shared.msg;

import android.content.Context;
import android.content.SharedPreferences;

import cylerel.shared.interfaces.SharedFactory;

/**
 * Remembers, across app runs, which dialogs the user asked not to see again.
 */
public final class Suppressible {

    private static final String PREFS_NAME = "suppressed_dialogs";

    private Suppressible() {
    }

    public static boolean getDialogHidden(int dialogId) {
        // The int id becomes its decimal text, the same key that SuppressibleDialog.getSuppressId
        // produces.
        return getDialogHidden(String.valueOf(dialogId));
    }

    public static void setDialogHidden(int dialogId) {
        setDialogHidden(String.valueOf(dialogId));
    }

    public static boolean getDialogHidden(String suppressId) {
        // A key never stored reads as false, so every dialog shows until it is marked hidden.
        return prefs().getBoolean(suppressId, false);
    }

    public static void setDialogHidden(String suppressId) {
        prefs().edit().putBoolean(suppressId, true).apply();
    }

    /**
     * Shows every dialog again.
     */
    public static void reset() {
        // Drops every stored key at once.
        prefs().edit().clear().apply();
    }

    private static SharedPreferences prefs() {
        return SharedFactory.getTwsApp().instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
