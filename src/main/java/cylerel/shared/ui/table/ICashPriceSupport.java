package cylerel.shared.ui.table;

/**
 * Gives PriceRenderer the price rendering hint of a row's contract.
 */
public interface ICashPriceSupport {
    int getPriceRenderingHint();
}
