package cylerel.shared.activity.orders;

/**
 * The server's answer that the user's price cap preset of a contract and side is at hand: the
 * saved price cap, none where no preset is saved.
 */
public class PriceCapGetPresetResponse {
    private final PriceCapData m_priceCapData;

    public PriceCapGetPresetResponse(PriceCapData priceCapData) {
        m_priceCapData = priceCapData;
    }

    public PriceCapData priceCapData() {
        return m_priceCapData;
    }
}
