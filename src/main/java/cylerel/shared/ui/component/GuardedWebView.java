package cylerel.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.connection.util.ILog;

import utils.NamedLogger;

/**
 * A WebView that logs what it loads by a text safe for the log (e.g. without session tokens), and
 * logs, instead of throwing, a load the WebView refuses.
 */
public class GuardedWebView extends WebView {

    private static final ILog s_logger = new NamedLogger("GuardedWebView");

    public GuardedWebView(Context context) {
        super(context);
    }

    public GuardedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuardedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param urlForLogging the url as it may appear in the log
     */
    public void loadUrl(String url, String urlForLogging) {
        s_logger.log(".loadUrl " + urlForLogging);
        try {
            super.loadUrl(url);
        } catch (RuntimeException e) {
            s_logger.err(".loadUrl failed for " + urlForLogging, e);
        }
    }
}
