package cylerel.activity.debug;

/**
 * Debug page for the option chain, a tab of the debug screen.
 */
public class ChainTestFragment extends BlankDebugFragment {

    @Override
    public String toString() {
        return "Chain";
    }
}
