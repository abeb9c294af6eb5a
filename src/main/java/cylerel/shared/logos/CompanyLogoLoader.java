package cylerel.shared.logos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import control.Record;

import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.web.ImpactRemoteAPI;

import http.BaseHTTPRequestTask;
import http.HTTPRequester;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import remotefileloader.BaseRemoteFileDownloader;

import utils.ICallback;
import utils.S;

/**
 * Company logos by contract: downloads them from the web API (GET {base}/logo?conid=..&type=..,
 * an image), keeps them in memory for the run, and tells the registered callbacks when one
 * arrived. Callbacks run on the UI thread.
 */
public final class CompanyLogoLoader {

    private static final CompanyLogoLoader s_instance = new CompanyLogoLoader();

    private final Map<String, Bitmap> m_logos = new ConcurrentHashMap<>();
    private final Set<String> m_pending = ConcurrentHashMap.newKeySet();
    private final CopyOnWriteArrayList<BaseRemoteFileDownloader.IRemoteFileDownloadCallback> m_callbacks = new CopyOnWriteArrayList<>();
    /** The last cache lookup of each requester id that waits for its logo. */
    private final Map<Integer, Runnable> m_waiting = new HashMap<>();
    /** The lookups that wait for each logo being downloaded. */
    private final Map<String, CopyOnWriteArrayList<Runnable>> m_waitersByKey = new ConcurrentHashMap<>();

    private CompanyLogoLoader() {
    }

    public static CompanyLogoLoader instance() {
        return s_instance;
    }

    public void registerCallback(BaseRemoteFileDownloader.IRemoteFileDownloadCallback callback) {
        m_callbacks.addIfAbsent(callback);
    }

    public void unregisterCallback(BaseRemoteFileDownloader.IRemoteFileDownloadCallback callback) {
        m_callbacks.remove(callback);
    }

    private static String key(int conid, String logoType) {
        return conid + "/" + logoType;
    }

    /**
     * Downloads the logo of the record's contract unless it is there or on its way.
     */
    public void downloadLogo(Record record, String logoType) {
        download(record.conidExchObj().conid(), logoType);
    }

    /**
     * Gives the logo to the callback: at once when it is in memory, else once it was downloaded
     * (null when the download fails). A later call with the same requester id replaces the
     * earlier wait (a reused list row asks for another contract).
     */
    public void getCachedLogoByConid(int conid, String logoType, int requesterId, Consumer<Bitmap> callback) {
        final String key = key(conid, logoType);
        final Bitmap logo = m_logos.get(key);
        if (logo != null) {
            synchronized (m_waiting) {
                m_waiting.remove(requesterId);
            }
            callback.accept(logo);
            return;
        }
        final Runnable[] wait = new Runnable[1];
        wait[0] = () -> {
            synchronized (m_waiting) {
                if (m_waiting.get(requesterId) != wait[0]) {
                    return;
                }
                m_waiting.remove(requesterId);
            }
            callback.accept(m_logos.get(key));
        };
        synchronized (m_waiting) {
            m_waiting.put(requesterId, wait[0]);
        }
        registerWaiter(key, wait[0]);
        if (m_logos.containsKey(key)) {
            final CopyOnWriteArrayList<Runnable> waiters = m_waitersByKey.get(key);
            if (waiters != null) {
                waiters.remove(wait[0]);
            }
            wait[0].run();
            return;
        }
        download(conid, logoType);
    }

    private void registerWaiter(String key, Runnable waiter) {
        m_waitersByKey.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(waiter);
    }

    private void download(int conid, String logoType) {
        final String key = key(conid, logoType);
        if (m_logos.containsKey(key) || !m_pending.add(key)) {
            return;
        }
        final String url = ImpactRemoteAPI.baseUrl() + "/logo?conid=" + conid + "&type=" + logoType;
        final HTTPRequester requester = HTTPRequester.getInstance();
        requester.sendRequest(new BaseHTTPRequestTask(requester, url, null, new HashMap<>(), null), new ICallback<byte[]>() {
            @Override
            public void done(byte[] bytes) {
                final Bitmap logo = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (logo != null) {
                    m_logos.put(key, logo);
                }
                finished(key, logo != null);
            }

            @Override
            public void fail(String reason) {
                S.warning("CompanyLogoLoader: no logo for " + key + ": " + reason);
                finished(key, false);
            }
        });
    }

    private void finished(String key, boolean loaded) {
        m_pending.remove(key);
        final CopyOnWriteArrayList<Runnable> waiters = m_waitersByKey.remove(key);
        BaseUIUtil.invokeInUiThreadIfNeeded(() -> {
            if (waiters != null) {
                for (Runnable waiter : waiters) {
                    waiter.run();
                }
            }
            if (loaded) {
                for (BaseRemoteFileDownloader.IRemoteFileDownloadCallback callback : m_callbacks) {
                    callback.onFileDownloaded(key, m_logos.get(key));
                }
            }
        });
    }
}
