package utils;

/**
 * The developer overrides of this build: off, so the app behaves as released.
 */
public class DevOverrides implements IDevOverrides {

    @Override
    public boolean overridesEnabled() {
        return false;
    }

    @Override
    public boolean closeOrderOnTimeout() {
        return true;
    }

    @Override
    public boolean allowOpeningFilledOrderStatus() {
        return false;
    }
}
