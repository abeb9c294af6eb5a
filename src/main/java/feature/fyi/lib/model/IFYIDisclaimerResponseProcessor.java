package feature.fyi.lib.model;

/**
 * Answer to a disclaimer request.
 */
public interface IFYIDisclaimerResponseProcessor {

    void process(int reqId, DisclaimerMessageList disclaimers);

    void error(String errorMessage);
}
