package amc.table;

/**
 * What a table shows besides its rows: still loading, no rows, rows, or a failed request.
 */
public enum ListState {
    LOADING,
    EMPTY,
    LOADED,
    ERROR
}
