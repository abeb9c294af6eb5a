package history;

/** The screen part a chart request comes from; the server receives it with the request. */
public enum SourceWidget {
    QUOTE_DETAILS
}
