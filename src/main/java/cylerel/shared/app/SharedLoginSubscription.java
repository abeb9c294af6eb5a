package cylerel.shared.app;

/**
 * Login-screen state shared by every login screen of the process: the paper/live trading choice
 * the user made last, so the next login screen starts with it.
 */
public class SharedLoginSubscription {
    private boolean m_paperTradingSelection;

    public boolean paperTradingSelection() {
        return m_paperTradingSelection;
    }

    public void paperTradingSelection(boolean paperTradingSelection) {
        m_paperTradingSelection = paperTradingSelection;
    }
}
