package cylerel.activity.portfolio;

/**
 * A screen that shows the portfolio pages as tabs and can switch to one of them.
 */
public interface IPortfolioContainer {

    /**
     * Selects the page's tab; smoothScroll animates the switch.
     */
    void switchToPortfolioPage(PortfolioPageNames pageName, boolean smoothScroll);
}
