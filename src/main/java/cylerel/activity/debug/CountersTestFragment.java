package cylerel.activity.debug;

/**
 * Debug page for the usage counters, a tab of the debug screen.
 */
public class CountersTestFragment extends BlankDebugFragment {

    @Override
    public String toString() {
        return "Counters";
    }
}
