package uportfolio;

/** Which of the user's portfolios a position list is: the positions of the portfolio screen. */
public enum UPortfolioType {
    POSITIONS
}
