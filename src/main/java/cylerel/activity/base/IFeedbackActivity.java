/*
 * Activity-level feedback hooks: button visibility, starting the form, wiring listeners.
 */
package cylerel.activity.base;

public interface IFeedbackActivity extends IFeedbackProvider {
    boolean showFeedbackButton();

    void startFeedbackForm();

    void setupFeedbackListeners();
}
