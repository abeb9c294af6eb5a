package cylerel.activity.base;

/**
 * What the back key does on a page showing a loaded web app: whether the web app is sent a back
 * message, and whether the native back runs as well.
 */
public interface BackPressAction {

    /**
     * Back goes through the web app's own history; no native back.
     */
    BackPressAction HISTORY_BACK = new BackPressAction() {
        @Override
        public boolean sendBackMsg() {
            return true;
        }

        @Override
        public boolean processNativeBackPress() {
            return false;
        }
    };

    /**
     * Plain native back; the web app is not told.
     */
    BackPressAction NATIVE_BACK = new BackPressAction() {
        @Override
        public boolean sendBackMsg() {
            return false;
        }

        @Override
        public boolean processNativeBackPress() {
            return true;
        }
    };

    boolean sendBackMsg();

    boolean processNativeBackPress();
}
