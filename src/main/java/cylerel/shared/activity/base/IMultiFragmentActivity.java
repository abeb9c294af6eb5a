package cylerel.shared.activity.base;

/**
 * An activity that keeps a back stack of fragments.
 */
public interface IMultiFragmentActivity {

    void popBackStack();
}
