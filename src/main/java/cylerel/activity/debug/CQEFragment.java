package cylerel.activity.debug;

/**
 * Debug page for CQE, a tab of the debug screen.
 */
public class CQEFragment extends BlankDebugFragment {

    @Override
    public String toString() {
        return "CQE";
    }
}
