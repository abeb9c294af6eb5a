package cylerel.activity.base;

/**
 * Navigation root activity whose root role depends on its current state.
 */
public interface IConditionalNavigationRootActivity extends INavigationRootActivity {
    // returns true if this Activity currently acts as navigation root
    boolean isNavigationRoot();
}
