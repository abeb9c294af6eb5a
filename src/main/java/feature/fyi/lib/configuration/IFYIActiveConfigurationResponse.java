package feature.fyi.lib.configuration;

/**
 * Answer to a request for the user's (active) configurations.
 */
public interface IFYIActiveConfigurationResponse extends IFYIConfigurationResponseProcessor {
}
