package telemetry;

/** The part of the app a telemetry event comes from. Empty means none in particular. */
public class TelemetryAppComponent {
    public static final TelemetryAppComponent Empty = new TelemetryAppComponent("");

    private final String m_name;

    public TelemetryAppComponent(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
