package uportfolio;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import portfolio.Position;

/** The positions of one portfolio, by contract, as the last portfolio reply listed them. */
public class UPortfolio {
    private final UPortfolioType m_type;
    private final Map<String, Position> m_positions = new LinkedHashMap<>();

    public UPortfolio(UPortfolioType type) {
        m_type = type;
    }

    public UPortfolioType type() {
        return m_type;
    }

    /** Replaces the positions with those of a new reply. */
    public synchronized void positions(List<Position> positions) {
        m_positions.clear();
        for (Position position : positions) {
            m_positions.put(position.conidex(), position);
        }
    }

    /** The position in the contract, or null when the portfolio has none. */
    public synchronized Position getPositionByConidEx(String conidEx) {
        return m_positions.get(conidEx);
    }
}
