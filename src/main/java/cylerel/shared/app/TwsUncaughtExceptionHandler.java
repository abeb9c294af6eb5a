package cylerel.shared.app;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import cylerel.shared.interfaces.SharedFactory;

import utils.S;

/**
 * Handler of crashes: writes the crash report (the stack trace) to a file before the default
 * handler ends the app; the report is deleted once the user logged in again. Also restarts the
 * app from its launcher screen.
 */
public class TwsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_REPORT_FILE = "crash_report.txt";

    private final Thread.UncaughtExceptionHandler m_defaultHandler;

    public TwsUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        m_defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(crashReportFile()))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            S.err("TwsUncaughtExceptionHandler: crash report not written", e);
        }
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private static File crashReportFile() {
        return new File(SharedFactory.getTwsApp().instance().getFilesDir(), CRASH_REPORT_FILE);
    }

    public static void deleteCrashReport() {
        final File file = crashReportFile();
        if (file.exists() && !file.delete()) {
            S.warning("TwsUncaughtExceptionHandler: crash report not deleted");
        }
    }

    /**
     * Starts the launcher (login) screen in a new task.
     *
     * @param clearTask true to close the app's other screens first
     * @param data      data handed to the launcher screen, or null
     */
    public static void restartApp(boolean clearTask, Uri data) {
        final Application app = SharedFactory.getTwsApp().instance();
        final Intent intent = new Intent(app, SharedFactory.getClassProvider().getLoginActivity());
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        app.startActivity(intent);
    }

    /**
     * Starts the launcher screen and ends this process, so the app starts afresh (for instance in
     * the new language).
     */
    public static void restartAppAndKill(boolean clearTask) {
        restartApp(clearTask, null);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
