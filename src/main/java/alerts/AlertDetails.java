package alerts;

/**
 * The request for one alert's details: the id of the alert whose AlertInfo is wanted.
 */
public class AlertDetails {
    private Long m_alertId;

    public Long alertId() {
        return m_alertId;
    }

    public void alertId(Long alertId) {
        m_alertId = alertId;
    }
}
