package cylerel.activity.base;

import control.AllowedFeatures;

/**
 * Hierarchy is designed so top classes are activities ({@link IFeedbackActivity}) and lower levels are fragments ({@link IFeedbackProvider}).
 * by default we allow feedback if system allows it
 */
public interface IFeedbackProvider {
    /**
     * Follows the global feature flag by default; a fragment may override it for itself.
     */
    default boolean allowFeedback() {
       return AllowedFeatures.allowFeedback();
    }
}
