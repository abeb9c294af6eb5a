package fyi;

import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIConfigurationResponseProcessor;

import java.util.List;

import utils.NamedLogger;

/**
 * A configuration processor that logs onOK and errors; subclasses handle the configurations.
 */
public abstract class FYIConfigurationResponseProcessorAdapter extends FYICallbackResponseAdapter implements IFYIConfigurationResponseProcessor {

    public FYIConfigurationResponseProcessorAdapter(NamedLogger logger) {
        super(logger);
    }

    @Override
    public abstract void process(int reqId, List<FYIConfiguration> configurations);
}
