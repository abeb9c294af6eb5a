package cylerel.shared.activity.config;

/**
 * A sub screen of the settings that the settings activity can open directly.
 */
public enum SettingScreen {
    SECURITY
}
