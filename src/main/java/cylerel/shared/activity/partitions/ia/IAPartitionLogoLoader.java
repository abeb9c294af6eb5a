package cylerel.shared.activity.partitions.ia;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The logos of IA models that have been loaded, by their URL.
 */
public final class IAPartitionLogoLoader {
    private static final Map<String, Bitmap> s_images = new ConcurrentHashMap<>();

    private IAPartitionLogoLoader() {
    }

    /**
     * Hands the logo of the URL to the callback: the loaded one, or null when it has not been
     * loaded.
     *
     * @param key who asks (the image view), for the log
     */
    public static void getCachedImage(String url, int key, Consumer<Bitmap> callback) {
        callback.accept(url != null ? s_images.get(url) : null);
    }
}
