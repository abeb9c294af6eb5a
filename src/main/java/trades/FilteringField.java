package trades;

/**
 * What a filter of the trades list was applied on, as the telemetry names it.
 */
public enum FilteringField {
    SYMBOL
}
