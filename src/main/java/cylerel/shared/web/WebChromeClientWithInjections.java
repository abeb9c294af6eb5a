package cylerel.shared.web;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.Optional;

import melneno.BaseWebChromeClient;

/**
 * Chrome client of web apps that need JavaScript injections: logs the page console like
 * BaseWebChromeClient, and once per page load, as soon as the page is complete and loaded without
 * error, injects the page-loaded parameters.
 */
public class WebChromeClientWithInjections extends BaseWebChromeClient {
    private IGen2WebappProcessor m_processor;
    private final AtomicBoolean m_injected = new AtomicBoolean(false);

    public WebChromeClientWithInjections(IGen2WebappProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        IGen2WebappProcessor processor = m_processor;
        if (newProgress == 100 && processor != null && processor.loadingErrorCode() == null && !m_injected.getAndSet(true)) {
            JSInjector.makeInjections(view, JSInjector.paramsInjectionsForPageLoaded(processor, null, processor.logger()),
                    Optional.empty(), Optional.ofNullable(processor.logger()));
        }
    }

    /**
     * Called when a new page starts loading, so that it gets its injections too.
     */
    public void resetInjectionState() {
        m_injected.set(false);
    }

    public void destroy() {
        m_processor = null;
    }
}
