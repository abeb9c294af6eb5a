package cylerel.app;

import cylerel.shared.app.BaseTwsPlatform;

/**
 * The app's platform: one per process, made by initPlatform when TwsApp starts.
 */
public class TwsPlatform extends BaseTwsPlatform {
    private static TwsPlatform s_instance;

    private TwsPlatform(PlatformContext context) {
        super(context);
    }

    public static TwsPlatform instance() {
        return s_instance;
    }

    public static TwsPlatform instanceNonNull() {
        return s_instance;
    }

    public static void initPlatform(PlatformContext context) {
        s_instance = new TwsPlatform(context);
    }
}
