package history;

/** Whether a chart request moves back from the data already shown, or asks for the latest data. */
public enum TimeSeriesPan {
    NONE,
    BACKWARD;

    public boolean isPan() {
        return this != NONE;
    }
}
