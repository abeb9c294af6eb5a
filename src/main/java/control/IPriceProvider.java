package control;

/** Source of a contract's prices, as formatted text (null when unknown). */
public interface IPriceProvider {
    String midPrice();

    String lastPrice();

    String close();

    String markPrice();
}
