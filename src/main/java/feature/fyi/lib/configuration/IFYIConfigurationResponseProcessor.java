package feature.fyi.lib.configuration;

import feature.fyi.lib.communication.IFYICallbackResponse;

import java.util.List;

/**
 * Answer to a configuration request: process gets the configurations.
 */
public interface IFYIConfigurationResponseProcessor extends IFYICallbackResponse {

    void process(int reqId, List<FYIConfiguration> configurations);
}
