package cylerel.shared.ui.component;

/**
 * How a PrivacyModeTextView shows its text while its screen is in privacy mode: NORMAL and MASK
 * show the mask, HIDE shows nothing.
 */
public enum PrivacyDisplayMode {
    NORMAL,
    MASK,
    HIDE
}
