package cylerel.shared.web;

import android.app.Activity;

import com.connection.util.ILog;

/**
 * What the helpers of a web app WebView (chrome client, injections, downloads) need from the
 * processor that drives it.
 */
public interface IGen2WebappProcessor {
    Activity getActivity();

    /**
     * The page loaded nothing to show (e.g. the link was a file download).
     */
    boolean emptyContentDetected();

    void onEmptyContent();

    /**
     * The error code of the last main-page load, or null when it loaded.
     */
    Integer loadingErrorCode();

    ILog logger();
}
