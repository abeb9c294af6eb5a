/*
 * Receives WebView download callbacks and turns each one into a system DownloadManager request.
 * The request targets the public Downloads folder and carries the page's cookies and user agent. A
 * completion receiver is registered for each download id to open the file through the view
 * callback. The URL, user agent, disposition and MIME type of the latest download are kept in
 * fields, so that restartDownload can enqueue the same request again.
 */
package cylerel.shared.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import utils.ICallback;

/**
 * Hands file downloads (e.g. from a WebView) to the system DownloadManager into the public
 * Downloads folder and opens the file once it is there. The last request is kept, so it can be
 * started again after the storage permission was granted.
 */
public class DownloadManagerMediator implements DownloadListener {

    /**
     * What the mediator needs from the screen that starts downloads.
     */
    public interface IDownloadMediatorHelper {
        /**
         * This may return null; onDownloadStart then only logs and starts nothing, and
         * restartDownload does nothing.
         */
        Activity getActivity();

        /**
         * The page showed nothing but this download.
         */
        boolean emptyContentDetected();

        void onEmptyContent();
    }

    private final IDownloadMediatorHelper m_helper;
    private final ILog m_logger;
    private final ICallback m_viewDocumentCallback;
    /**
     * Each onDownloadStart overwrites these fields. enqueueDownloadRequest always reads the MIME
     * type from m_mimeType rather than from a parameter.
     */
    private String m_url;
    private String m_userAgent;
    private String m_contentDisposition;
    private String m_mimeType;

    public DownloadManagerMediator(IDownloadMediatorHelper helper, ILog logger, ICallback viewDocumentCallback) {
        m_helper = helper;
        m_logger = logger;
        m_viewDocumentCallback = viewDocumentCallback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        m_url = url;
        m_userAgent = userAgent;
        m_contentDisposition = contentDisposition;
        m_mimeType = mimetype;
        m_logger.log(loggerName() + ".onDownloadStart mimeType=" + mimetype);
        // The helper is only told about the empty page; the download goes ahead either way.
        if (m_helper.emptyContentDetected()) {
            m_helper.onEmptyContent();
        }
        Activity activity = m_helper.getActivity();
        if (activity != null) {
            enqueueDownloadRequest(activity, url, userAgent, contentDisposition);
        } else {
            m_logger.err(loggerName() + ".onDownloadStart: no activity, download not started");
        }
    }

    /**
     * Starts the last requested download again, e.g. after the storage permission was granted.
     */
    public void restartDownload() {
        Activity activity = m_helper.getActivity();
        if (BaseUtils.isNotNull(m_url) && activity != null) {
            enqueueDownloadRequest(activity, m_url, m_userAgent, m_contentDisposition);
        }
    }

    public void enqueueDownloadRequest(Activity activity, String url, String userAgent, String contentDisposition) {
        // Any exception, such as an unparsable URL or a missing storage permission, is only
        // logged; no toast is shown and no receiver is registered.
        try {
            String fileName = composeFileName(url, contentDisposition, m_mimeType);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (BaseUtils.isNotNull(m_mimeType)) {
                request.setMimeType(m_mimeType);
            }
            // Cookies for the URL are forwarded from the WebView's cookie store, so downloads that
            // need the page's session still succeed. The user agent is sent for the same reason.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (BaseUtils.isNotNull(cookies)) {
                request.addRequestHeader("Cookie", cookies);
            }
            if (BaseUtils.isNotNull(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The guessed file name serves as both the notification title and the name in the
            // Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = manager.enqueue(request);
            // Each enqueued download gets its own receiver, built with that download's id. It is
            // registered on the application context, so it does not depend on the activity staying
            // alive.
            registerReceiver(activity.getApplicationContext(), createBroadCastReceiver(downloadId));
            String toast = downloadStartedToastText();
            if (toast != null) {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            m_logger.err(loggerName() + ".enqueueDownloadRequest failed: " + e, e);
        }
    }

    private static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 the flag-taking overload is used. The exported flag lets broadcasts from
        // outside the app's process, such as the download service's, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public String composeFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The receiver that waits for the download to complete and then opens the file.
     */
    public BroadcastReceiver createBroadCastReceiver(long downloadId) {
        return new OpenDownloadedContentBcastReceiver(downloadId, m_viewDocumentCallback, m_logger);
    }

    /**
     * Shown when a download starts; null shows nothing.
     */
    public String downloadStartedToastText() {
        // A subclass may override this to return null, which suppresses the toast.
        return L.getString(R.string.DOWNLOADING_FILE);
    }

    public IDownloadMediatorHelper getHelper() {
        return m_helper;
    }

    public String getUrl() {
        return m_url;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public String getContentDisposition() {
        return m_contentDisposition;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public String loggerName() {
        // This is the prefix of every log message; a subclass can change it.
        return "DownloadManagerMediator";
    }
}
