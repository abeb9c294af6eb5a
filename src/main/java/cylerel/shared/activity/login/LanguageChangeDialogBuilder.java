/*
 * Builds a yes/no alert that asks whether to restart the app after a language change; yes restarts
 * the app, and both answers close the dialog.
 */
package cylerel.shared.activity.login;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import cylerel.shared.R;
import cylerel.shared.app.TwsUncaughtExceptionHandler;
import cylerel.shared.i18n.L;

public class LanguageChangeDialogBuilder extends AlertDialog.Builder {
    public AlertDialog m_dialog;

    public LanguageChangeDialogBuilder( final Context context, final String langName ) {
        super(context);
        setTitle(R.string.NEW_LANGUAGE);
        setMessage(L.getString(R.string.NEW_LANGUAGE_NEED_RESTART, langName) + "\n\n" + L.getString(R.string.RESTART_APP_NOW));
        setPositiveButton(R.string.YES, (DialogInterface dialog, int which) -> onRestart());
        setNegativeButton(R.string.NO, (DialogInterface dialog, int which) -> dismiss());
    }

    public void onRestart() {
        TwsUncaughtExceptionHandler.restartAppAndKill(true);
        dismiss();
    }

    /**
     * create() must have run before either button is pressed, because it stores m_dialog;
     * otherwise this throws a NullPointerException.
     */
    public void dismiss() {
        m_dialog.dismiss();
        m_dialog.getOwnerActivity().removeDialog(218);
    }

    @Override
    public AlertDialog create() {
        m_dialog = super.create();
        return m_dialog;
    }
}
