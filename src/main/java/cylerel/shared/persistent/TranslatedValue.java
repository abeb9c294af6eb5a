package cylerel.shared.persistent;

/**
 * A setting's value as the user picks it on screen and as it is stored: read and set as text.
 */
public interface TranslatedValue {
    String value();

    void value(String value);
}
