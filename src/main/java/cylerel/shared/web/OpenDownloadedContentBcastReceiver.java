/*
 * Handles the completion broadcast of one download: broadcasts for other ids are ignored, and the
 * first matching one unregisters the receiver and queries DownloadManager for the status. A
 * successful download is opened through an ACTION_VIEW intent built from the file's content URI
 * and MIME type. A failed download, or one no app can open, goes through onFail, which logs,
 * toasts and fails the callback.
 */
package cylerel.shared.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.connection.util.ILog;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import utils.ICallback;

/**
 * Waits for one DownloadManager download to complete, then opens the file in a viewer app. On
 * failure the user gets a toast. The view-document callback, if any, hears the outcome.
 */
public class OpenDownloadedContentBcastReceiver extends BroadcastReceiver {
    private final long m_downloadId;
    private final ICallback m_viewDocumentCallback;
    private final ILog m_logger;

    public OpenDownloadedContentBcastReceiver(long downloadId, ICallback viewDocumentCallback, ILog log) {
        m_downloadId = downloadId;
        m_viewDocumentCallback = viewDocumentCallback;
        m_logger = log;
    }

    public long downloadId() {
        return m_downloadId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other downloads, or ones without an id (read as -1), are left for their
        // own receivers.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != m_downloadId) {
            return;
        }
        // Unregistering comes before any step that can return early, so the receiver stops
        // listening once its download has finished.
        unregister(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // These stay STATUS_FAILED and reason 0 when the query finds no row, so a removed download
        // counts as failed.
        int status = DownloadManager.STATUS_FAILED;
        int reason = 0;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            }
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            onFail(context, L.getString(R.string.DOWNLOAD_FAILED), "download " + id + " failed, status=" + status + " reason=" + reason);
            return;
        }
        Uri uri = manager.getUriForDownloadedFile(id);
        String mimeType = manager.getMimeTypeForDownloadedFile(id);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, mimeType);
        // The read grant lets the viewer app open the content URI, and NEW_TASK is needed because
        // a receiver's context is not an activity.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
            if (m_viewDocumentCallback != null) {
                // Success is reported once a viewer starts; the callback gets the URI as a string,
                // or "null" when there is none.
                m_viewDocumentCallback.done(String.valueOf(uri));
            }
        } catch (Exception e) {
            onFail(context, L.getString(R.string.NO_APP_TO_OPEN_FILE), "can't open " + uri + " (" + mimeType + "): " + e);
        }
    }

    /**
     * Shows the main error to the user and logs the original message.
     */
    public void onFail(Context context, String mainErrorToDisplay, String originalMessage) {
        m_logger.err(loggerName() + ".onFail: " + originalMessage);
        Toast.makeText(context, mainErrorToDisplay, Toast.LENGTH_LONG).show();
        if (m_viewDocumentCallback != null) {
            m_viewDocumentCallback.fail(originalMessage);
        }
    }

    private void unregister(Context context) {
        try {
            // Only the application context is used here, so a receiver registered on another
            // context, or unregistered twice, throws and is only logged.
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            m_logger.log(loggerName() + ": receiver was not registered");
        }
    }

    public String loggerName() {
        return "OpenDownloadedContentBcastReceiver";
    }
}
