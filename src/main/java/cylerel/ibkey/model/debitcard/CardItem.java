package cylerel.ibkey.model.debitcard;

/**
 * A debit card of the IB Key module, as IbKeyCardModel.getDebitCards lists it.
 */
public class CardItem {
    private final String m_card;

    public CardItem(String card) {
        m_card = card;
    }

    /**
     * A copy of the card, for views of the same card (a menu row, say).
     */
    public CardItem(CardItem card) {
        this(card.m_card);
    }

    /**
     * The card as the IB Key module stores it.
     */
    public String card() {
        return m_card;
    }
}
