package cylerel.shared.ui.component;

/**
 * Knows whether privacy mode is on, i.e. whether account values are to be hidden.
 */
public interface IPrivacyModeHolder {
    boolean privacyMode();
}
