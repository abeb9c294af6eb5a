package cylerel.activity.debug;

/**
 * Debug page for the CQE mocks, a tab of the debug screen.
 */
public class CqeMocksFragment extends BlankDebugFragment {

    @Override
    public String toString() {
        return "CQE Mocks";
    }
}
